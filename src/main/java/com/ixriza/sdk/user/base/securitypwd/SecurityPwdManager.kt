/*
 * Every security-password request goes through the private request helper. It adds the signed-in
 * account's user id and session id to the parameters, builds the body and sends it to
 * security/{action} through PassportManager. Each call's onData handler updates the shared state:
 * status reads "enabled", set and reset turn the user flag on, close and close-by-code turn it off
 * and drop the token, and verify stores the returned token. The switch counts as checked only when
 * both the game-level flag and the user flag are on. All state lives in memory on one lazily
 * created instance.
 */
package com.ixriza.sdk.user.base.securitypwd

import android.app.Activity
import com.google.gson.JsonParser
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.PassportManager
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserApiActionObserver
import com.ixriza.sdk.user.base.util.PwdUtil

/**
 * The account's security password: whether the game offers it, whether the player turned it on, and the token a
 * verified password gives for the binding requests that need it.
 */
class SecurityPwdManager private constructor() {
    /** The server's code for a security password locked after too many wrong tries. */
    val BUSINESS_SAFE_PASSWORD_DISABLED = "30004"

    var securityPwdToken: String? = null
        private set
    var gameServerId: String? = null
    var gameVipLevel: String? = null
    /**
     * Defaults to true, so the feature counts as offered until setSecurityPwdEnable(false) is
     * called.
     */
    private var securityPwdEnable = true
    /**
     * Starts false and changes only in the onData handlers below; it reflects the server only
     * after a status request has answered.
     */
    private var userEnabled = false

    fun isSecurityPwdEnable(): Boolean = securityPwdEnable

    fun setSecurityPwdEnable(enable: Boolean) {
        securityPwdEnable = enable
    }

    fun isUserEnableSecurityPwd(): Boolean = userEnabled

    fun isSecurityPwdSwitchChecked(): Boolean = securityPwdEnable && userEnabled

    private fun request(
        activity: Activity?, action: String, params: Map<String, Any?>, callback: UserApiActionCallback?,
        onData: (String) -> Unit = {}
    ) {
        val account = AccountManager.getInstance().loginedAccount
        // Copied so the caller's map is left untouched. The account keys are added last and
        // overwrite entries of the same name; with no signed-in account both are null.
        val map = HashMap(params)
        map["userid"] = account?.userId
        map["sessionid"] = account?.sessionId
        PassportManager.getInstance().request(activity, object : UserApiActionObserver(activity, callback) {
            override fun onData(data: String) = onData(data)
        }) { it.security(action, SdkRequestBodyFactory.createRequestBodyForUC(map)) }
    }

    fun fetchSecurityPwdStatusFromServer() {
        request(null, "status", emptyMap(), null) { data ->
            userEnabled = JsonParser.parseString(data).asJsonObject.get("enabled")?.asBoolean ?: false
        }
    }

    fun setSecurityPwd(activity: Activity?, securityPwd: String?, callback: UserApiActionCallback?) {
        request(activity, "set", mapOf("safepwd" to PwdUtil.encryptSDKPwd(securityPwd)), callback) { userEnabled = true }
    }

    fun modifySecurityPwd(activity: Activity?, oldSecurityPwd: String?, newSecurityPwd: String?, callback: UserApiActionCallback?) {
        // Modify sends both passwords encrypted and leaves the user flag as it is.
        request(
            activity, "modify",
            mapOf("oldsafepwd" to PwdUtil.encryptSDKPwd(oldSecurityPwd), "safepwd" to PwdUtil.encryptSDKPwd(newSecurityPwd)),
            callback
        )
    }

    fun verifySecurityPwd(activity: Activity?, securityPwd: String?, callback: UserApiActionCallback?) {
        request(activity, "verify", mapOf("safepwd" to PwdUtil.encryptSDKPwd(securityPwd)), callback) { data ->
            securityPwdToken = JsonParser.parseString(data).asJsonObject.get("sptoken")?.asString
        }
    }

    fun closeSecurityPwd(activity: Activity?, securityPwd: String?, callback: UserApiActionCallback?) {
        request(activity, "close", mapOf("safepwd" to PwdUtil.encryptSDKPwd(securityPwd)), callback) { closed() }
    }

    fun closeBySafePassVc(activity: Activity?, identifyType: String?, verifyCode: String?, callback: UserApiActionCallback?) {
        request(activity, "closebycode", mapOf("identifytype" to identifyType, "code" to verifyCode), callback) { closed() }
    }

    fun getSafePassVc(
        activity: Activity?, identifyType: String?, optType: String?, mobile: String?, areaCode: String?,
        regionCode: String?, callback: UserApiActionCallback?
    ) {
        request(
            activity, "code",
            mapOf("identifytype" to identifyType, "optype" to optType, "account" to mobile, "areacode" to areaCode, "regioncode" to regionCode),
            callback
        )
    }

    fun resetSecurityPwd(activity: Activity?, identifyType: String?, newSecurityPwd: String?, verifyCode: String?, callback: UserApiActionCallback?) {
        request(
            activity, "reset",
            mapOf("identifytype" to identifyType, "safepwd" to PwdUtil.encryptSDKPwd(newSecurityPwd), "code" to verifyCode),
            callback
        ) { userEnabled = true }
    }

    private fun closed() {
        userEnabled = false
        securityPwdToken = null
    }

    companion object {
        private val INSTANCE by lazy { SecurityPwdManager() }

        @JvmStatic
        fun getInstance(): SecurityPwdManager = INSTANCE
    }
}
