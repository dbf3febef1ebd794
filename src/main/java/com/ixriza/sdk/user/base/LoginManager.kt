/*
 * Handles sign-in results across the other managers. A successful server login is written to
 * AccountManager, the login cache and PassportManager's auto-login sessions, and is then reported
 * to the game's listener when asked. getUserInfo and verifySessionIdNew send the current or kept
 * session to the account server through IxriZaHttp and route the answer back through these
 * handlers. The last login type is stored on its own in a separate preferences file.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import android.content.Context
import com.ixriza.sdk.component.http.IAsyncObservableGenerator
import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory
import com.ixriza.sdk.user.base.model.AccountInfo
import io.reactivex.Observable

/** Sign-in state: the account signed in, its session, the last login type, the game's callbacks. */
class LoginManager private constructor() {

    fun saveLastLoginType(name: String?) {
        IxriZaCore.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_LAST_LOGIN_TYPE, name).apply()
    }

    fun getLastLoginType(): String? =
        IxriZaCore.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LAST_LOGIN_TYPE, null)

    /** Keeps the account the server signed in, and tells the game when [notifyGame]. */
    fun handleRemoteLoginSuccess(accountInfo: AccountInfo, notifyGame: Boolean) {
        // The account is stored first and the game listener, if set, is called last; the login
        // type handed to the game is always 0.
        AccountManager.getInstance().updateAccount(accountInfo)
        AccountManager.getInstance().saveV3LoginBusinessError(false)
        UserLoginCacheManager.updateUserOrAdd(accountInfo)
        // The session is stored under accountInfo.name; saveAutoLoginSession ignores an empty name
        // or session.
        PassportManager.getInstance().saveAutoLoginSession(accountInfo.name, accountInfo.sessionId)
        if (notifyGame) {
            UserCallbackManager.getInstance().onUserCallbackListener?.onUserLoginSuccess(0, accountInfo, true)
        }
    }

    fun handleRemoteVerifySessionIdFailed(name: String?) {
        PassportManager.getInstance().removeAutoLoginSession(name)
    }

    fun handleGameBound(loginType: Int) {
        UserCallbackManager.getInstance().onUserCallbackListener?.onUserBoundSuccess(loginType)
    }

    /** Fetches the account from the server; an account the server no longer has is reported as deleted. */
    fun getUserInfo(userId: String?, callback: SyncUserInfoApiActionCallback?) {
        // Sends the in-memory session; with no signed-in account the sessionid entry is null.
        val body = mapOf("userid" to userId, "sessionid" to AccountManager.getInstance().loginedAccount?.sessionId)
        IxriZaHttp.execute(object : IAsyncObservableGenerator<SdkHttpResult> {
            override fun generateObservable(): Observable<SdkHttpResult> =
                UserBaseApiServiceFactory.getUserBaseApiService().getUserInfo(SdkRequestBodyFactory.createRequestBodyForUC(body))
        }, object : SdkHttpResultObserver() {
            override fun doOnStart() {
                callback?.onStart()
            }

            override fun onSuccess(data: String) {
                // A body that does not parse into an account counts as a failure, not a success.
                val account = AccountInfo.parseAccountInfo(data)
                if (account == null) {
                    callback?.onFailed()
                    return
                }
                AccountManager.getInstance().updateAccount(account)
                callback?.onSuccess()
            }

            override fun handleServerError(rtnCode: String, rtnMessage: String): Boolean {
                // Only code 20010 is handled here: the local account is logged out before the
                // callback hears onAccountDelete. Returning false hands any other code to the base
                // observer's own handling.
                if (rtnCode == ACCOUNT_DELETED) {
                    AccountManager.getInstance().logout()
                    callback?.onAccountDelete()
                    return true
                }
                return false
            }

            override fun onFailed(e: Throwable?) {
                callback?.onFailed()
            }
        })
    }

    /** Signs in again with a kept session. */
    fun verifySessionIdNew(
        activity: Activity?, identifyType: String?, account: String?, userId: String?, sessionId: String?,
        needToast: Boolean, needReportLogin: Boolean, pvPageName: String?, callback: UserApiActionCallback
    ) {
        val body = mapOf("identifytype" to identifyType, "account" to account, "userid" to userId, "sessionid" to sessionId)
        // The observer gets the activity only when needToast, so error toasts appear only then.
        // keepAccount is true, so on success the account is stored before onAccount runs.
        IxriZaHttp.execute(activity, object : IAsyncObservableGenerator<SdkHttpResult> {
            override fun generateObservable(): Observable<SdkHttpResult> =
                UserBaseApiServiceFactory.getUserBaseApiService().verifySession(SdkRequestBodyFactory.createRequestBodyForUC(body))
        }, object : UserApiActionObserver(if (needToast) activity else null, callback, true) {
            override fun onAccount(account: AccountInfo) {
                // Unlike the default onAccount, this tells the game of the login; the PV result is
                // reported only when needReportLogin.
                handleRemoteLoginSuccess(account, true)
                if (needReportLogin) UserEventReportManager.getInstance().reportPVResult("login", pvPageName ?: "", "success", null)
            }

            override fun handleServerError(rtnCode: String, rtnMessage: String): Boolean {
                // Any server error removes the session kept under the account argument before the
                // normal callback and toast handling runs, so getAutoLoginSession no longer
                // returns it.
                handleRemoteVerifySessionIdFailed(account)
                return super.handleServerError(rtnCode, rtnMessage)
            }
        })
    }

    companion object {
        /** The server's code for an account that no longer exists. */
        const val ACCOUNT_DELETED = "20010"
        /**
         * This preferences file holds only the last login type, apart from AccountManager's file.
         */
        private const val SP_NAME = "ixriza_login"
        private const val KEY_LAST_LOGIN_TYPE = "last_login_type"
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
