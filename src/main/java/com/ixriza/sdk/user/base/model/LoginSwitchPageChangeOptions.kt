package com.ixriza.sdk.user.base.model

/** Which login page to show, with what the previous page found or had typed. */
data class LoginSwitchPageChangeOptions(
    val page: Int,
    val checkResult: PassportAccountCheckResult? = null,
    val selectedUser: UserListInfo? = null,
    val account: String? = null,
    val password: String? = null,
    val clearMobile: Boolean = false
)
