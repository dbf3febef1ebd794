/*
 * Sends passport requests to the account server and turns their answers into account state.
 * request wraps a call on the API service in IxriZaHttp. login, register and bind use
 * account-keeping observers, so a success first updates AccountManager and then runs each action's
 * own work: storing sessions, telling the game or reporting the result. The two check calls read
 * boolean flags from a JSON body. Sessions for auto login live in their own preferences file,
 * keyed by account name.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import android.content.Context
import com.google.gson.JsonParser
import com.ixriza.sdk.component.http.IAsyncObservableGenerator
import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver
import com.ixriza.sdk.user.base.http.UserBaseApiService
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.util.PwdUtil
import io.reactivex.Observable

/** Passport (email or mobile) accounts on the account server, and the sessions kept for auto login. */
class PassportManager private constructor() {

    /**
     * The API call is passed as a lambda and runs only when IxriZaHttp asks for the Observable, so
     * the service is looked up at that moment.
     */
    internal fun request(
        activity: Activity?,
        observer: SdkHttpResultObserver,
        call: (UserBaseApiService) -> Observable<SdkHttpResult>
    ) {
        IxriZaHttp.execute(activity, object : IAsyncObservableGenerator<SdkHttpResult> {
            override fun generateObservable(): Observable<SdkHttpResult> =
                call(UserBaseApiServiceFactory.getUserBaseApiService())
        }, observer)
    }

    private fun body(map: Map<String, *>) = SdkRequestBodyFactory.createRequestBodyForUC(map)

    fun login(
        instance: AbstractUserInstance, activity: Activity?, identifyType: String?, pvPageName: String?,
        map: Map<String, Any?>, callback: UserApiActionCallback?
    ) {
        // After a login the account is stored and the game told through handleRemoteLoginSuccess.
        // Then instance.saveLoginType runs and a "login" PV result is reported.
        request(activity, accountObserver(instance, activity, "login", pvPageName, callback)) { it.login(body(map)) }
    }

    fun register(
        instance: AbstractUserInstance, activity: Activity?, identifyType: String?, pvPageName: String?,
        map: Map<String, Any?>, callback: UserApiActionCallback?
    ) {
        request(activity, object : UserApiActionObserver(activity, callback, true) {
            override fun onAccount(account: AccountInfo) {
                // Register stores through the instance rather than handleRemoteLoginSuccess, and
                // reports register success to the game with login type 0.
                instance.saveSessionAndUserHistory(account)
                instance.reportRegister()
                UserCallbackManager.getInstance().onUserCallbackListener?.onUserRegisterSuccess(0, account, true)
            }
        }) { it.register(body(map)) }
    }

    fun bind(activity: Activity?, identifyType: String?, pageName: String?, map: Map<String, Any?>, callback: UserApiActionCallback?) {
        request(activity, object : UserApiActionObserver(activity, callback, true) {
            override fun onAccount(account: AccountInfo) {
                // With false, a bind updates the stored account and sessions, but the game gets no
                // login callback.
                LoginManager.getInstance().handleRemoteLoginSuccess(account, false)
                UserEventReportManager.getInstance().reportPVResult("bind", pageName ?: "", "success", null)
            }
        }) { it.bind(body(map)) }
    }

    /**
     * Shared success path for login: store the account and tell the game, save the login type on
     * the instance, then report the event under the given name.
     */
    private fun accountObserver(
        instance: AbstractUserInstance, activity: Activity?, event: String, pvPageName: String?, callback: UserApiActionCallback?
    ) = object : UserApiActionObserver(activity, callback, true) {
        override fun onAccount(account: AccountInfo) {
            LoginManager.getInstance().handleRemoteLoginSuccess(account, true)
            instance.saveLoginType()
            UserEventReportManager.getInstance().reportPVResult(event, pvPageName ?: "", "success", null)
        }
    }

    fun sendVerifyCodeToEmailV5(activity: Activity?, email: String?, optype: String?, callback: UserApiActionCallback?) {
        // Email codes go without a user id; a null email or optype is sent as a null value.
        val map = mapOf("identifytype" to "email", "account" to email, "optype" to optype)
        request(activity, UserApiActionObserver(activity, callback)) { it.passport("code", body(map)) }
    }

    fun checkIdentifyId(activity: Activity?, map: Map<String, Any?>, callback: CheckIdentifyIdCallback?) {
        request(activity, object : SdkHttpResultObserver(activity, true) {
            override fun doOnStart() {
                callback?.onStart()
            }

            override fun doOnComplete() {
                callback?.onComplete()
            }

            override fun onSuccess(data: String) {
                val json = JsonParser.parseString(data).asJsonObject
                // A missing key reads as false, so {"bindflag":true} gives (false, false, false,
                // true).
                fun flag(key: String) = json.get(key)?.asBoolean ?: false
                // The server's passportcreated key fills the passportExisted argument.
                callback?.onSuccess(flag("passportcreated"), flag("projectExisted"), flag("validflag"), flag("bindflag"))
            }

            override fun onFailed(e: Throwable?) {
                // The base class handles the failure first, before the caller's callback hears it.
                super.onFailed(e)
                callback?.onFailed(e)
            }
        }) { it.passport("identify", body(map)) }
    }

    fun passportAccountCheck(activity: Activity?, map: Map<String, Any?>, callback: PassportAccountCheckCallback?) {
        request(activity, object : SdkHttpResultObserver(activity, true) {
            override fun doOnStart() {
                callback?.onStart()
            }

            override fun doOnComplete() {
                callback?.onComplete()
            }

            override fun onSuccess(data: String) {
                val json = JsonParser.parseString(data).asJsonObject
                fun flag(key: String) = json.get(key)?.asBoolean ?: false
                // Same flags as checkIdentifyId plus verifiedflag, each false when absent.
                callback?.onSuccess(PassportAccountCheckResult().apply {
                    passportcreated = flag("passportcreated")
                    projectExisted = flag("projectExisted")
                    isValidFlag = flag("validflag")
                    isVerifiedFlag = flag("verifiedflag")
                    bindflag = flag("bindflag")
                })
            }

            override fun onFailed(e: Throwable?) {
                super.onFailed(e)
                callback?.onFailed(e)
            }
        }) { it.passport("check", body(map)) }
    }

    fun resetPassword(activity: Activity?, map: Map<String, Any?>, callback: UserApiActionCallback?) {
        // Plain observer: a successful reset does not touch the signed-in account.
        request(activity, UserApiActionObserver(activity, callback)) { it.passport("reset", body(map)) }
    }

    fun verifyEmail(activity: Activity?, email: String?, callback: UserApiActionCallback?) {
        // The email to verify goes with the signed-in user id, which is empty when nobody is
        // signed in.
        val map = mapOf("userid" to AccountManager.getInstance().userId, "email" to email)
        request(activity, UserApiActionObserver(activity, callback)) { it.passport("verifyemail", body(map)) }
    }

    fun modifyPassword(activity: Activity?, oldPassword: String?, newPassword: String?, callback: UserApiActionCallback?) {
        // Both passwords are encrypted; with no signed-in account the userid and sessionid go as
        // null.
        val account = AccountManager.getInstance().loginedAccount
        val map = mapOf(
            "userid" to account?.userId, "sessionid" to account?.sessionId,
            "oldpwd" to PwdUtil.encryptSDKPwd(oldPassword), "newpwd" to PwdUtil.encryptSDKPwd(newPassword)
        )
        request(activity, UserApiActionObserver(activity, callback)) { it.passport("modify", body(map)) }
    }

    /**
     * Opened on each access from the application context, so the manager holds no Context.
     */
    private val sessionPrefs
        get() = IxriZaCore.getApplicationContext().getSharedPreferences(SP_SESSIONS, Context.MODE_PRIVATE)

    fun saveAutoLoginSession(name: String?, sessionId: String?) {
        // A null or empty name or session is ignored, so an empty value is never stored.
        if (name.isNullOrEmpty() || sessionId.isNullOrEmpty()) return
        sessionPrefs.edit().putString(name, sessionId).apply()
    }

    fun removeAutoLoginSession(name: String?) {
        if (name.isNullOrEmpty()) return
        sessionPrefs.edit().remove(name).apply()
    }

    /**
     * Returns "" rather than null when the name is empty or nothing is stored, so callers test
     * with isEmpty.
     */
    fun getAutoLoginSession(name: String?): String {
        if (name.isNullOrEmpty()) return ""
        return sessionPrefs.getString(name, "") ?: ""
    }

    companion object {
        private const val SP_SESSIONS = "ixriza_sessions"
        private val instance = PassportManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
