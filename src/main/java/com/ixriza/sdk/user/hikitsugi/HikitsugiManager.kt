/*
 * Runs a login flow that carries an account over to another device, and reports each failure to
 * the user callback listener with one of three error kinds. The automatic path (login, then
 * register or checkToken) goes through autoLogin, whose subscriber hands a parsed account to
 * LoginManager. The suspend functions instead wrap the service call in HikitsugiHandler and return
 * its HttpResult to the caller. The token and code are stored per user under a prefix joined with
 * the user id, while the sgdid is kept under one key shared by all users. keepTransferData writes
 * these values from an account, and login and fetchCode read them back to choose a path or skip a
 * request.
 */
package com.ixriza.sdk.user.hikitsugi

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.ixriza.sdk.component.http.IAsyncObservableGenerator
import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.SharedPrefUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.provider.AccountProvider
import com.ixriza.sdk.identifier.IxriZaIdentifier
import com.ixriza.sdk.user.base.AbstractUserInstance
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.UserCallbackManager
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.http.HttpResult
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.PwdUtil
import com.ixriza.sdk.user.hikitsugi.api.HikitsugiApiService
import com.ixriza.sdk.user.hikitsugi.api.HikitsugiApiServiceFactory
import com.ixriza.sdk.user.hikitsugi.api.HikitsugiHandler
import com.ixriza.sdk.user.hikitsugi.api.HikitsugiSubscriber

import io.reactivex.Observable

/**
 * As a Kotlin object, one instance holds the lazy preference store and API service for every
 * caller.
 */
object HikitsugiManager : AbstractUserInstance() {

    /**
     * Error kinds passed first to onHikitsugiLoginFailed: INVALID_PARAMS for a null activity,
     * BUSINESS_ERROR for the saved business-error flag or a handled server error, and
     * NETWORK_ERROR for request failures or exceptions thrown in autoLogin.
     */
    const val INVALID_PARAMS = 1
    const val BUSINESS_ERROR = 2
    const val NETWORK_ERROR = 3

    /**
     * Names the preference file and doubles as this instance's name, so it is also the value
     * saveLoginType records.
     */
    @JvmField
    val SP_NAME = StringFog.decrypt("")
    /**
     * Used as a whole preference key and also as a request field name in the manual calls.
     */
    @JvmField
    val SP_KEY_SGDID = StringFog.decrypt("")
    /**
     * SP_KEY_CODE and SP_KEY_TOKEN are prefixes that are always joined with a user id before use.
     */
    @JvmField
    val SP_KEY_CODE = StringFog.decrypt("")
    @JvmField
    val SP_KEY_TOKEN = StringFog.decrypt("")
    val instance: HikitsugiManager
        @JvmStatic get() = this

    override val name: String
        get() = SP_NAME
    /**
     * Lazy, so the preference file is opened only on the first token, code or sgdid access.
     */
    private val sharedPrefUtil: SharedPrefUtil by lazy { SharedPrefUtil(SP_NAME) }
    private val hikitsugiApiService: HikitsugiApiService by lazy { HikitsugiApiServiceFactory.getHikitsugiApiService() }

    fun init(context: Context) {
    }

    /**
     * TextUtils.isEmpty treats null and "" alike: with no stored token the flow registers with an
     * empty password, and otherwise it asks the server to check the saved token.
     */
    fun login(activity: Activity?) {
        val uuid = AccountProvider.getUserId()
        val token = getToken(uuid)
        if (TextUtils.isEmpty(token)) {
            register(activity, "")
        } else {
            checkToken(activity, token)
        }
    }

    fun register(activity: Activity?, password: String?) {
        autoLogin(activity, object : IAsyncObservableGenerator<SdkHttpResult> {
            override fun generateObservable(): Observable<SdkHttpResult> {
                // A null or empty password is sent as "" instead of being encrypted; sgdid and
                // sdid are read only when generateObservable runs, not when register is called.
                val requestMap = mapOf(
                    StringFog.decrypt("") to if (TextUtils.isEmpty(password)) "" else PwdUtil.encryptSDKPwd(
                        password
                    ),
                    StringFog.decrypt("") to getSgdid(),
                    StringFog.decrypt("") to getSdid()
                )
                return hikitsugiApiService.register(SdkRequestBodyFactory.createRequestBodyForUC(requestMap))
            }

        })
    }

    /**
     * Sends the given token with the same two identifiers that register sends.
     */
    fun checkToken(activity: Activity?, token: String?) {
        autoLogin(activity, object : IAsyncObservableGenerator<SdkHttpResult> {
            override fun generateObservable(): Observable<SdkHttpResult> {
                val requestMap = mapOf(
                    StringFog.decrypt("") to token,
                    StringFog.decrypt("") to getSgdid(),
                    StringFog.decrypt("") to getSdid()
                )
                return hikitsugiApiService.checkToken(
                    SdkRequestBodyFactory.createRequestBodyForUC(
                        requestMap
                    )
                )
            }

        })
    }

    /**
     * Checks run in this order: the activity, then onBeforeLogin, then the business-error flag.
     * All of them come before any request is built, so each early exit reports a failure and sends
     * nothing.
     */
    private fun autoLogin(
        activity: Activity?,
        generator: IAsyncObservableGenerator<SdkHttpResult>
    ) {
        // The listener is read once and used by every callback below; each report uses ?., so a
        // missing listener silences failures.
        val onUserCallbackListener = UserCallbackManager.getInstance().onUserCallbackListener
        if (activity == null) {
            onUserCallbackListener?.onHikitsugiLoginFailed(
                INVALID_PARAMS,
                IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed)
            )
            return
        }
        try {
            UserInstanceManager.getInstance().onBeforeLogin()
            if (AccountManager.getInstance().v3LoginBusinessError) {
                onUserCallbackListener?.onHikitsugiLoginFailed(
                    BUSINESS_ERROR,
                    IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed)
                )
                return
            }
            // Read before the request starts, so handleServerError changes the account stored at
            // that moment.
            val accountFromSp = AccountManager.getInstance().accountFromSp
            //execute a http request
            IxriZaHttp.execute(generator, object : HikitsugiSubscriber(null, false) {
                // The base handling runs first, then LoginManager takes the parsed account as a
                // successful login.
                override fun onParseAccountSuccess(accountInfo: AccountInfo) {
                    super.onParseAccountSuccess(accountInfo)
                    //login success
                    LoginManager.getInstance().handleRemoteLoginSuccess(accountInfo, true)
                }

                override fun onFailed(e: Throwable?) {
                    onUserCallbackListener?.onHikitsugiLoginFailed(
                        NETWORK_ERROR,
                        IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed)
                    )
                }

                // Returning false for these two codes leaves them to HikitsugiSubscriber; any
                // other code is handled here as a business failure and returns true.
                override fun handleServerError(rtnCode: String, rtnMessage: String): Boolean {
                    if (TextUtils.equals(
                            rtnCode,
                            StringFog.decrypt("")
                        ) || TextUtils.equals(rtnCode, StringFog.decrypt(""))
                    ) {
                        return false
                    }

                    // Once this flag is saved, later autoLogin calls read it and stop before
                    // sending a request.
                    AccountManager.getInstance().saveV3LoginBusinessError(true)
                    // Auto-login is turned off on the stored account and saved, and the session is
                    // marked failed. The user's token is then blanked, so the next login call
                    // registers instead of checking a token.
                    if (accountFromSp != null) {
                        //清除自动登录标记并修改账号登录状态
                        accountFromSp.canAutoLogin = false
                        AccountManager.getInstance().saveAccountToSp(accountFromSp)
                        LoginManager.getInstance()
                            .handleRemoteVerifySessionIdFailed(accountFromSp.name)

                        clearToken(accountFromSp.userId)
                    }
                    // Example: rtnMessage "" with rtnCode "E1" gives the failure string followed
                    // by "[E1]"; rtnMessage "bad" with rtnCode "" gives just "bad".
                    var errMsg = rtnMessage
                    if (TextUtils.isEmpty(rtnMessage)) {
                        errMsg =
                            IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed)
                    }
                    if (!TextUtils.isEmpty(rtnCode)) {
                        errMsg += "[$rtnCode]"
                    }
                    onUserCallbackListener?.onHikitsugiLoginFailed(BUSINESS_ERROR, errMsg)
                    return true
                }

                // Returning false, as for the two codes above, means this override does not handle
                // the error itself.
                override fun handleNetworkUnavailableError(throwable: Throwable): Boolean {
                    return false
                }
            })
        } catch (throwable: Throwable) {
            // Catches anything thrown while starting the flow, such as from onBeforeLogin or
            // IxriZaHttp.execute, and reports it as NETWORK_ERROR.
            IxriZaLogger.logError(throwable)
            onUserCallbackListener?.onHikitsugiLoginFailed(
                NETWORK_ERROR,
                IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed)
            )
        }
    }

    //手动注册
    suspend fun manuallyRegister(password: String?): HttpResult<AccountInfo?> {
        // Sends the same fields as register plus one extra constant entry, with SP_KEY_SGDID as
        // the sgdid field name; the result goes back to the caller, not to the listener.
        val requestMap = mapOf(
            StringFog.decrypt("") to if (TextUtils.isEmpty(password)) "" else PwdUtil.encryptSDKPwd(password),
            SP_KEY_SGDID to getSgdid(),
            StringFog.decrypt("") to getSdid(),
            StringFog.decrypt("") to StringFog.decrypt("")
        )
        return HikitsugiHandler(
            hikitsugiApiService.register(SdkRequestBodyFactory.createRequestBodyForUC(requestMap))
        ).execute()
    }

    //手动登录
    suspend fun manuallyLogin(inheritcode: String?, password: String?): HttpResult<AccountInfo?> {
        // The password is passed to encryptSDKPwd without the empty check that register applies.
        val requestMap = mapOf(
            StringFog.decrypt("") to inheritcode,
            StringFog.decrypt("") to PwdUtil.encryptSDKPwd(password),
            SP_KEY_SGDID to getSgdid(),
            StringFog.decrypt("") to getSdid()
        )
        return HikitsugiHandler(
            hikitsugiApiService.login(SdkRequestBodyFactory.createRequestBodyForUC(requestMap))
        ).execute()
    }

    //设置密码
    suspend fun setPassword(
        inheritCode: String?,
        password: String?
    ): HttpResult<AccountInfo?> {
        // Unlike register and login, this request carries no sdid.
        val requestMap = mapOf(
            StringFog.decrypt("") to inheritCode,
            StringFog.decrypt("") to PwdUtil.encryptSDKPwd(password),
            SP_KEY_SGDID to getSgdid()
        )
        return object :
            HikitsugiHandler(hikitsugiApiService.setPassword(SdkRequestBodyFactory.createRequestBodyForUC(requestMap))) {
            // Hands back the account already logged in in place of the server's account, so the
            // handler goes on with the local one.
            override fun updateAccount(serverReturnAccount: AccountInfo): AccountInfo? {
                return AccountManager.getInstance().loginedAccount
            }
        }.execute()
    }

    //获取继承码
    suspend fun fetchCode(): HttpResult<AccountInfo?> {
        // A non-empty cached code for the current user returns at once as a Success with a new
        // AccountInfo that holds only inheritcode, and no request is sent.
        val uuid = AccountProvider.getUserId()
        val code = getCode(uuid)
        if (!TextUtils.isEmpty(code)) {
            val account = AccountInfo()
            account.inheritcode = code
            return HttpResult.Success(account)
        }
        val requestMap = mapOf(
            StringFog.decrypt("") to AccountProvider.getUserId()
        )
        val result = object :
            HikitsugiHandler(hikitsugiApiService.fetchCode(SdkRequestBodyFactory.createRequestBodyForUC(requestMap))) {
            // With nobody logged in, the handler's default update is used; otherwise only
            // inheritcode is copied onto the logged-in account.
            override fun updateAccount(serverReturnAccount: AccountInfo): AccountInfo? {
                val loginedAccount = AccountManager.getInstance().loginedAccount
                val updateAccount: AccountInfo?
                if (loginedAccount == null) {
                    updateAccount = super.updateAccount(serverReturnAccount)
                } else {
                    loginedAccount.inheritcode = serverReturnAccount.inheritcode
                    updateAccount = loginedAccount
                }
                return updateAccount
            }
        }.execute()
        // Only a Success is cached, and saveCode skips empty codes, so a success without a code
        // makes the next call ask the server again.
        if (result is HttpResult.Success) {
            saveCode(result.data?.inheritcode, AccountProvider.getUserId())
        }
        return result
    }

    /**
     * The key is SP_KEY_TOKEN followed by the user id; for example, uuid "u1" reads the prefix
     * plus "u1".
     */
    private fun getToken(uuid: String): String? {
        return sharedPrefUtil.getString(SP_KEY_TOKEN + uuid)
    }

    /**
     * Null or empty tokens are ignored, so a missing token never erases a stored one; only
     * clearToken blanks it.
     */
    internal fun saveToken(token: String?, uuid: String) {
        if (!TextUtils.isEmpty(token)) {
            sharedPrefUtil.putString(SP_KEY_TOKEN + uuid, token)
        }
    }

    fun clearToken(uuid: String) {
        // Stores "" instead of removing the entry, and login treats that the same as a missing
        // token.
        sharedPrefUtil.putString(SP_KEY_TOKEN + uuid, "")
    }

    /**
     * Same skip-on-empty rule as saveToken, keyed by SP_KEY_CODE plus the user id.
     */
    internal fun saveCode(code: String?, uuid: String) {
        if (!TextUtils.isEmpty(code)) {
            sharedPrefUtil.putString(SP_KEY_CODE + uuid, code)
        }
    }

    private fun getCode(uuid: String): String? {
        return sharedPrefUtil.getString(SP_KEY_CODE + uuid)
    }

    /**
     * A single value shared by all users, not keyed by user id; empty values are ignored.
     */
    internal fun saveSgdid(sgdid: String?) {
        if (!TextUtils.isEmpty(sgdid)) {
            sharedPrefUtil.putString(SP_KEY_SGDID, sgdid)
        }
    }

    internal fun getSgdid(): String {
        return sharedPrefUtil.getString(SP_KEY_SGDID)
    }

    internal fun getSdid(): String {
        Log.e(StringFog.decrypt(""), Thread.currentThread().name)
        // A null sdId becomes "", so the request maps always get a non-null value.
        return IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext())
            .sdId ?: ""
    }

    /** Keeps the transfer token, device id and code that the server sent with the account. */
    internal fun keepTransferData(accountInfo: AccountInfo) {
        // Token and code are stored under the account's userId, where login and fetchCode look
        // them up for the current user; each save skips empty values.
        saveToken(accountInfo.token, accountInfo.userId)
        saveSgdid(accountInfo.sgdid)
        saveCode(accountInfo.inheritcode, accountInfo.userId)
    }

    override fun saveLoginType() {
        // Records SP_NAME through name as the last login type.
        LoginManager.getInstance().saveLastLoginType(name)
    }
}
