/*
 * Outcome of syncing user info, tagged by flag, with whether the account was deleted.
 */
package com.ixriza.sdk.user.base.model

data class SyncUserInfoResult(val flag: String, val isSuccess: Boolean, val isAccountDelete: Boolean = false)
