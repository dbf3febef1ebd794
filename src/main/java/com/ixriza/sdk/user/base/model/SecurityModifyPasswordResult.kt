/*
 * State of modifying the security password; the is-getters map inProcess, isComplete and success.
 */
package com.ixriza.sdk.user.base.model

data class SecurityModifyPasswordResult(val inProcess: Boolean = false, val success: Boolean = false, val isComplete: Boolean = false) {
    val isStart get() = inProcess
    val isCompleted get() = isComplete
    val isSuccess get() = success
}
