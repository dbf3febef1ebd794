/*
 * Result code of sending a verify email, with an optional error message.
 */
package com.ixriza.sdk.user.base.model

data class EmailSendVerifyResult(val result: Int, val errorMsg: String? = null)
