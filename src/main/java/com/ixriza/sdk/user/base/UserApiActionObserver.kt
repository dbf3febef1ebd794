package com.ixriza.sdk.user.base

import android.app.Activity
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver
import com.ixriza.sdk.user.base.model.AccountInfo

/**
 * Hands a request's answer to a [UserApiActionCallback]: a server error the callback does not handle is shown
 * as a toast; [onData] reads the data of a success, and a success with an account keeps that account.
 */
internal open class UserApiActionObserver(
    activity: Activity?,
    private val callback: UserApiActionCallback?,
    private val keepAccount: Boolean = false
) : SdkHttpResultObserver(activity) {

    override fun doOnStart() {
        callback?.onStart()
    }

    override fun doOnComplete() {
        callback?.onComplete()
    }

    override fun onSuccess(data: String) {
        if (keepAccount) {
            val account = AccountInfo.parseAccountInfo(data)
            if (account == null) {
                onFailed(IllegalStateException("no account in the answer"))
                return
            }
            onAccount(AccountManager.getInstance().updateAccount(account) ?: account)
        } else {
            onData(data)
        }
        callback?.onSuccess()
    }

    protected open fun onData(data: String) {}

    protected open fun onAccount(account: AccountInfo) {
        LoginManager.getInstance().handleRemoteLoginSuccess(account, false)
    }

    override fun handleServerError(rtnCode: String, rtnMessage: String): Boolean {
        if (callback?.onServerError(rtnCode, rtnMessage) != true) {
            ToastUtil.showToastShort(activity, rtnMessage)
        }
        callback?.onFailed()
        return true
    }

    override fun onFailed(e: Throwable?) {
        callback?.onFailed()
    }
}
