package com.ixriza.sdk.user.base.model

/**
 * A reset-password step: started, completed, or done ([onSuccess], seen by the reset page) and then handed on
 * as [isSuccess] with the account to the sign-in page.
 */
data class PassportResetPasswordResult(
    val onStart: Boolean = false,
    val onComplete: Boolean = false,
    val isSuccess: Boolean = false,
    val onSuccess: Boolean = false,
    val mobile: String? = null,
    val doneMobile: String? = null,
    val country: CountryMobileAreaCodeInfo? = null
) {
    val isStart: Boolean get() = onStart
    val isCompleted: Boolean get() = onComplete
    val isOperationSuccess: Boolean get() = onSuccess
    val userName: String? get() = mobile
    val encryptMobile: String? get() = doneMobile
}
