/*
 * Forwards the login, register, bind and cancel events to the wrapped listener. When that listener
 * is null the calls do nothing, so whoever holds the wrapper can call it without null checks.
 */
package com.ixriza.sdk.user.base

import com.ixriza.sdk.user.base.model.AccountInfo

/** Passes each result on to the listener the game gave, when it gave one. */
class UserApiCallbackWrapper(private val listener: OnUserApiCallbackListener?) : OnUserApiCallbackListener {
    /**
     * Arguments pass through unchanged, including a null account.
     */
    override fun onUserLoginSuccess(loginType: Int, accountInfo: AccountInfo?, isNewSession: Boolean) {
        listener?.onUserLoginSuccess(loginType, accountInfo, isNewSession)
    }

    /**
     * The error code and message go on as given; the wrapper adds no handling of its own.
     */
    override fun onUserLoginFail(loginType: Int, errorCode: String?, errorMsg: String?) {
        listener?.onUserLoginFail(loginType, errorCode, errorMsg)
    }

    override fun onUserRegisterSuccess(loginType: Int, accountInfo: AccountInfo?, isNewSession: Boolean) {
        listener?.onUserRegisterSuccess(loginType, accountInfo, isNewSession)
    }

    override fun onUserRegisterFail(loginType: Int, errorCode: String?, errorMsg: String?) {
        listener?.onUserRegisterFail(loginType, errorCode, errorMsg)
    }

    override fun onUserBoundSuccess(loginType: Int) {
        listener?.onUserBoundSuccess(loginType)
    }

    override fun onUserBoundFail(loginType: Int, errorCode: String?, errorMsg: String?) {
        listener?.onUserBoundFail(loginType, errorCode, errorMsg)
    }

    override fun onPlatformUserCancel(loginType: Int) {
        listener?.onPlatformUserCancel(loginType)
    }
}
