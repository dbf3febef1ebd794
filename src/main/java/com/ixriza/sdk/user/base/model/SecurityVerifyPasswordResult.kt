/*
 * State of verifying the security password. isDisabled mirrors passwordLocked, while hideSoftInput
 * and fragmentSource travel with the result unchanged.
 */
package com.ixriza.sdk.user.base.model

data class SecurityVerifyPasswordResult(
    val inProcess: Boolean = false,
    val verifySuccess: Boolean = false,
    val isComplete: Boolean = false,
    val hideSoftInput: Boolean = false,
    val passwordLocked: Boolean = false,
    val fragmentSource: String? = null
) {
    val isStart get() = inProcess
    val isCompleted get() = isComplete
    val isSuccess get() = verifySuccess
    val isDisabled get() = passwordLocked
}
