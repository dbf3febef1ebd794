package com.ixriza.sdk.user.base

import com.ixriza.sdk.user.base.model.AccountInfo

/** What the game hears of the user's sign-ins; the login type is the SDK's number for the platform (5: Twitter). */
interface OnUserApiCallbackListener {
    fun onUserLoginSuccess(loginType: Int, accountInfo: AccountInfo?, isNewSession: Boolean) {}
    fun onUserLoginFail(loginType: Int, errorCode: String?, errorMsg: String?) {}
    fun onUserRegisterSuccess(loginType: Int, accountInfo: AccountInfo?, isNewSession: Boolean) {}
    fun onUserRegisterFail(loginType: Int, errorCode: String?, errorMsg: String?) {}
    fun onUserBoundSuccess(loginType: Int) {}
    fun onUserBoundFail(loginType: Int, errorCode: String?, errorMsg: String?) {}
    fun onPlatformUserCancel(loginType: Int) {}
    fun onHikitsugiLoginFailed(errorCode: Int, errorMsg: String?) {}
    fun onReloadGame() {}
}
