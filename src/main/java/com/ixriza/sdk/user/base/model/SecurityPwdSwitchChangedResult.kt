/*
 * Whether switching the security password on or off succeeded.
 */
package com.ixriza.sdk.user.base.model

data class SecurityPwdSwitchChangedResult(val isSuccess: Boolean)
