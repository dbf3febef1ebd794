/*
 * Builds the request maps for email account actions and passes them to PassportManager or
 * LoginManager, which do the network work and report through the callback they are given. Every
 * password goes through PwdUtil.encryptSDKPwd before it enters a map. Binding and identity checks
 * read the current userId from AccountManager, so they act on whatever account is logged in at
 * call time. Session verification wraps the caller's callback so that the login cache is refreshed
 * and the game reload runs after a success.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import android.text.TextUtils
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.PwdUtil

/**
 * The constructor is private, so code outside the class reaches it only through getInstance.
 */
class EmailApiManager private constructor() : AbstractUserInstance() {
    companion object {
        @JvmField
        val IDENTIFY_TYPE = StringFog.decrypt("")

        /**
         * With SYNCHRONIZED, the first getInstance call from any thread builds the object once,
         * and every later call gets that same object.
         */
        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            EmailApiManager()
        }

        fun getInstance(): EmailApiManager = INSTANCE
    }

    /**
     * The same IDENTIFY_TYPE value also serves as the identify type argument to PassportManager
     * and as the email key in several maps below.
     */
    override val name: String
        get() = IDENTIFY_TYPE

    fun sendVerifyCodeToEmailV5(activity: Activity?, email: String?, optype: String, userApiActionCallback: UserApiActionCallback?) {
        PassportManager.getInstance().sendVerifyCodeToEmailV5(activity, email, optype, userApiActionCallback)
    }

    fun checkIdentifyId(activity: Activity, email: String?, checkIdentifyIdCallback: CheckIdentifyIdCallback?) {
        val map = HashMap<String, Any?>()
        map[StringFog.decrypt("")] = AccountManager.getInstance().userId // 使用当前已登录账号userId
        map[IDENTIFY_TYPE] = email
        PassportManager.getInstance().checkIdentifyId(activity, map, checkIdentifyIdCallback)
    }

    fun bindWithEmail(activity: Activity, username: String?, password: String, code: String?, pageName: String?, userApiActionCallback: UserApiActionCallback?) {
        val map = HashMap<String, Any?>()
        map[StringFog.decrypt("")] = IDENTIFY_TYPE
        map[StringFog.decrypt("")] = AccountManager.getInstance().userId // 使用当前已登录账号userId
        map[StringFog.decrypt("")] = username
        // The raw password never enters the map, only its encrypted form.
        map[StringFog.decrypt("")] = PwdUtil.encryptSDKPwd(password)
        // TextUtils.isEmpty treats null as empty, so a null or empty code leaves the key out of
        // the map rather than sending a blank value.
        if (!TextUtils.isEmpty(code)) {
            map[StringFog.decrypt("")] = code
        }
        // The security password token is sent only when the user has the security password
        // enabled, but the game server id and VIP level are added in every case.
        if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
            map[StringFog.decrypt("")] = SecurityPwdManager.getInstance().securityPwdToken
        }
        map[StringFog.decrypt("")] = SecurityPwdManager.getInstance().gameServerId
        map[StringFog.decrypt("")] = SecurityPwdManager.getInstance().gameVipLevel
        return PassportManager.getInstance().bind(activity, IDENTIFY_TYPE, pageName, map, userApiActionCallback)
    }

    fun loginWithEmail(activity: Activity?, email: String?, password: String?, pvPageName: String?, userApiActionCallback: UserApiActionCallback) {
        val map = HashMap<String, Any?>()
        map[StringFog.decrypt("")] = email
        map[StringFog.decrypt("")] = PwdUtil.encryptSDKPwd(password)
        map[StringFog.decrypt("")] = IDENTIFY_TYPE
        // Passing this gives PassportManager the AbstractUserInstance whose name is IDENTIFY_TYPE.
        return PassportManager.getInstance().login(
            this, activity, IDENTIFY_TYPE,
            pvPageName,
            map, userApiActionCallback)
    }

    fun registerWithEmail(activity: Activity, username: String?, password: String?, code: String?, pvPageName: String, userApiActionCallback: UserApiActionCallback) {
        val map = HashMap<String, Any?>()
        map[StringFog.decrypt("")] = username
        map[StringFog.decrypt("")] = PwdUtil.encryptSDKPwd(password)
        map[StringFog.decrypt("")] = IDENTIFY_TYPE
        // Same rule as in binding: the code is optional and is omitted when null or empty.
        if (!TextUtils.isEmpty(code)) {
            map[StringFog.decrypt("")] = code
        }
        return PassportManager.getInstance().register(this, activity, IDENTIFY_TYPE,
            pvPageName,
            map, userApiActionCallback)
    }

    /**
     * 重置邮箱密码
     * @param emailVC   验证码
     */
    fun resetEmailPassword(activity: Activity?, email: String?, emailVC: String?, password: String?, userApiActionCallback: UserApiActionCallback) {
        val map = HashMap<String, Any?>()
        // The email is keyed by IDENTIFY_TYPE itself, not by a separate key.
        map[IDENTIFY_TYPE] = email
        map[StringFog.decrypt("")] = emailVC
        map[StringFog.decrypt("")] = PwdUtil.encryptSDKPwd(password)
        PassportManager.getInstance().resetPassword(activity, map, userApiActionCallback)
    }

    fun verifyEmail(activity: Activity, email: String?, userApiActionCallback: UserApiActionCallback) {
        PassportManager.getInstance().verifyEmail(activity, email, userApiActionCallback)
    }

    fun modifyPassword(activity: Activity?, oldPassword: String?, newPassword: String?, userApiActionCallback: UserApiActionCallback) {
        PassportManager.getInstance().modifyPassword(activity, oldPassword, newPassword, userApiActionCallback)
    }

    // 删除自动登录session
    fun removeAutoLoginSession(name: String?) {
        PassportManager.getInstance().removeAutoLoginSession(name)
    }

    // 查询自动登录session
    fun getAutoLoginSession(name: String?): String {
        return PassportManager.getInstance().getAutoLoginSession(name)
    }

    fun verifySessionId(activity: Activity?, identifyType: String?, email: String?, userId: String?, sessionId: String?, needToast: Boolean, needReportLogin: Boolean, pvPageName: String?, userApiActionCallback: UserApiActionCallback) {
        // The anonymous callback forwards each event to the caller's callback unchanged, except
        // that onSuccess does extra work first and afterwards.
        return LoginManager.getInstance().verifySessionIdNew(activity, identifyType, email, userId, sessionId, needToast, needReportLogin, pvPageName, object : UserApiActionCallback() {
            override fun onSuccess() {
                val account = AccountManager.getInstance().loginedAccount
                // With no logged-in account after a success, the cache update is skipped, but the
                // caller is still told of success and the reload still runs.
                if (account != null) {
                    UserLoginCacheManager.updateUserOrAdd(account)
                }
                userApiActionCallback.onSuccess()

                // 更新SessionId成功并且reload game
                handleReloadGame()
            }

            override fun onFailed() {
                userApiActionCallback.onFailed()
            }

            override fun onComplete() {
                userApiActionCallback.onComplete()
            }

            override fun onStart() {
                userApiActionCallback.onStart()
            }

            // The caller's boolean is returned as is, so the caller decides whether the server
            // error counts as handled.
            override fun onServerError(rtnCode: String, rtnMessage: String): Boolean {
                return userApiActionCallback.onServerError(rtnCode, rtnMessage)
            }
        })
    }

    fun passportAccountCheck(activity: Activity, email: String?, checkCallback: PassportAccountCheckCallback) {
        val checkParams = HashMap<String, Any?>()
        // Only the email, under the IDENTIFY_TYPE key, is sent for this check.
        checkParams[IDENTIFY_TYPE] = email
        PassportManager.getInstance().passportAccountCheck(activity, checkParams, checkCallback)
    }
}
