/*
 * Builds the request maps for mobile-number accounts and hands them to PassportManager, which
 * sends them and stores any returned account. Every map starts from mobileMap with identifytype
 * "mobile", the number as account, and the area and region codes. Each action then adds its own
 * fields, and any password is passed through PwdUtil.encryptSDKPwd before it goes in. The instance
 * is created lazily on first getInstance and then shared.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.PwdUtil

/** Mobile-number accounts: the number travels encrypted, with its area and region code. */
class MobileApiManager private constructor() : AbstractUserInstance() {
    override val name: String
        get() = IDENTIFY_TYPE

    /**
     * Returns a mutable HashMap so callers can add fields; a null argument stays in the map as a
     * key with a null value.
     */
    private fun mobileMap(areaCode: String?, mobile: String?, regionCode: String?): HashMap<String, Any?> =
        hashMapOf("identifytype" to IDENTIFY_TYPE, "account" to mobile, "areacode" to areaCode, "regioncode" to regionCode)

    fun checkIdentifyId(activity: Activity, areaCode: String?, mobile: String?, regionCode: String?, callback: CheckIdentifyIdCallback?) {
        val map = mobileMap(areaCode, mobile, regionCode)
        // The signed-in user id goes along; with nobody signed in it is the empty string from
        // AccountManager.userId.
        map["userid"] = AccountManager.getInstance().userId
        PassportManager.getInstance().checkIdentifyId(activity, map, callback)
    }

    fun passportAccountCheck(activity: Activity, areaCode: String?, mobile: String?, regionCode: String?, callback: PassportAccountCheckCallback?) {
        PassportManager.getInstance().passportAccountCheck(activity, mobileMap(areaCode, mobile, regionCode), callback)
    }

    fun sendVerifyCodeToMobileV5(
        activity: Activity?, mobile: String?, areaCode: String?, regionCode: String?, playerName: String?, optType: String?,
        callback: UserApiActionCallback?
    ) {
        val map = mobileMap(areaCode, mobile, regionCode)
        map["optype"] = optType
        map["playername"] = playerName
        // The plain observer (keepAccount false) reports success without parsing an account, so
        // sending a code leaves the signed-in account as it is.
        PassportManager.getInstance().request(activity, UserApiActionObserver(activity, callback)) {
            it.passport("code", SdkRequestBodyFactory.createRequestBodyForUC(map))
        }
    }

    fun checkVerifyCode(
        activity: Activity?, mobile: String?, areaCode: String?, code: String?, regionCode: String?, optType: String?,
        callback: UserApiActionCallback?
    ) {
        val map = mobileMap(areaCode, mobile, regionCode)
        map["code"] = code
        map["optype"] = optType
        PassportManager.getInstance().request(activity, UserApiActionObserver(activity, callback)) {
            it.passport("checkcode", SdkRequestBodyFactory.createRequestBodyForUC(map))
        }
    }

    fun loginWithMobile(activity: Activity?, areaCode: String?, mobile: String?, password: String?, pageName: String?, callback: UserApiActionCallback) {
        // Login passes no region code, so regioncode is sent with a null value.
        val map = mobileMap(areaCode, mobile, null)
        map["password"] = PwdUtil.encryptSDKPwd(password)
        // Passing this instance lets PassportManager call saveLoginType on it after a successful
        // login.
        PassportManager.getInstance().login(this, activity, IDENTIFY_TYPE, pageName, map, callback)
    }

    fun registerWithMobile(
        activity: Activity, areaCode: String?, mobile: String?, regionCode: String?, password: String?, code: String?,
        pageName: String?, callback: UserApiActionCallback
    ) {
        val map = mobileMap(areaCode, mobile, regionCode)
        map["password"] = PwdUtil.encryptSDKPwd(password)
        map["code"] = code
        // On success PassportManager saves the session and history through this instance, reports
        // the register and tells the game.
        PassportManager.getInstance().register(this, activity, IDENTIFY_TYPE, pageName, map, callback)
    }

    fun bindWithMobile(
        activity: Activity, areaCode: String?, mobile: String?, regionCode: String?, password: String?, code: String?,
        pageName: String?, callback: UserApiActionCallback?
    ) {
        val map = mobileMap(areaCode, mobile, regionCode)
        map["userid"] = AccountManager.getInstance().userId
        // A null or empty password leaves the key out entirely, so a bind can go with the code
        // alone.
        if (!password.isNullOrEmpty()) map["password"] = PwdUtil.encryptSDKPwd(password)
        map["code"] = code
        val security = SecurityPwdManager.getInstance()
        // The security-password token is added only when the user has that feature on; server id
        // and pay level go along in both cases.
        if (security.isUserEnableSecurityPwd()) map["sptoken"] = security.securityPwdToken
        map["serverid"] = security.gameServerId
        map["paylevel"] = security.gameVipLevel
        // A bind stores the returned account but does not call the game's login listener.
        PassportManager.getInstance().bind(activity, IDENTIFY_TYPE, pageName, map, callback)
    }

    fun resetMobilePassword(
        activity: Activity?, mobile: String?, areaCode: String?, code: String?, newPassword: String?, regionCode: String?,
        callback: UserApiActionCallback?
    ) {
        val map = mobileMap(areaCode, mobile, regionCode)
        map["code"] = code
        map["password"] = PwdUtil.encryptSDKPwd(newPassword)
        // Reset uses the plain observer, so the returned data is not read as an account.
        PassportManager.getInstance().resetPassword(activity, map, callback)
    }

    companion object {
        const val IDENTIFY_TYPE = "mobile"
        private val INSTANCE by lazy { MobileApiManager() }

        @JvmStatic
        fun getInstance(): MobileApiManager = INSTANCE
    }
}
