/*
 * Drives the mobile-number account flows: binding, registration, login, verification codes,
 * password reset and account checks. Each flow first validates input locally with CheckUtil, then
 * encrypts the number and passes it to a manager singleton together with a callback. The callbacks
 * turn each request's lifecycle into values on LiveData fields that the UI observes. They post 1
 * from onStart, 3 from onComplete and 4 from onFailed, and post 2 from onSuccess where success has
 * no richer result. Some flows write to fields declared outside this class, such as
 * loginResultLiveData, resetPasswordLiveData and saveAutofillDialogToggleLiveData. When a local
 * check fails, the method returns without any request and posts nothing here.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.CheckIdentifyIdCallback
import com.ixriza.sdk.user.base.EmailApiManager
import com.ixriza.sdk.user.base.MobileApiManager
import com.ixriza.sdk.user.base.PassportAccountCheckCallback
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.IdentifyIdBindCheckResult
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData
import com.ixriza.sdk.user.base.util.encrypt
import com.ixriza.sdk.user.base.util.getStringById

/**
 * The class and every flow method are open, so a subclass can replace a single flow and keep the
 * others.
 */
open class MobileViewModel : BaseUCViewModel() {
    /**
     * Only onSuccess of bindWithMobileNoPwd sets this field, and it uses postValue instead of the
     * direct value assignment used everywhere else.
     */
    internal val mobileBindLiveData by lazy { NoStickyLiveData<Boolean>() }
    /**
     * checkMobileForBind, bindWithMobile, bindWithMobileNoPwd, registerWithMobile and checkMobile
     * all write status to this field, so the value alone does not tell an observer which request
     * produced it.
     */
    internal val mobileOperationResultLiveData by lazy { NoStickyLiveData<Int>() }
    /**
     * Receives the four flags from checkMobileForBind; for that flow this object, rather than a 2
     * on mobileOperationResultLiveData, is the success signal.
     */
    internal val mobileCheckLiveData by lazy { NoStickyLiveData<IdentifyIdBindCheckResult>() }
    /**
     * Shared by the three sendVerifyCode methods; only the reset variant posts 1 and 4, while the
     * register and bind variants post only 2 or 5.
     */
    internal val mobileSendVerifyCodeLiveData by lazy { NoStickyLiveData<Int>() }
    internal val pickerCountryLiveData by lazy { NoStickyLiveData<CountryMobileAreaCodeInfo>() }
    /**
     * Shared by the three checkVerifyCode methods; only the bind variant posts 4 on failure.
     */
    internal val vcodeVerifyLiveData by lazy { NoStickyLiveData<Int>() }
    /**
     * Holds the whole PassportAccountCheckResult from checkMobile; that flow's start, complete and
     * failure states go to mobileOperationResultLiveData instead.
     */
    internal val accountCheckLiveData by lazy { NoStickyLiveData<PassportAccountCheckResult>() }

    /**
     * The manager singletons are fetched lazily, on first use by a flow.
     */
    private val mobileManager by lazy { MobileApiManager.getInstance() }
    private val emailManager by lazy { EmailApiManager.getInstance() }
    private val securityManager by lazy { SecurityPwdManager.getInstance() }
    private val reportManager by lazy { UserEventReportManager.getInstance() }

    /**
     * The number is validated before anything else; only a passing number is encrypted and sent to
     * checkIdentifyId.
     */
    internal open fun checkMobileForBind(activity: Activity, areaCode: String?, mobileNumber: String?, regionCode: String?, regex: String?, pageName: String) {
        if (CheckUtil.checkMobile(activity, mobileNumber, areaCode, regionCode, regex)) {
            val encryptMobile = encrypt(mobileNumber)
            mobileManager?.checkIdentifyId(activity, areaCode, encryptMobile, regionCode, object : CheckIdentifyIdCallback {
                override fun onSuccess(passportExisted: Boolean, projectExisted: Boolean, validFlag: Boolean, bindFlag: Boolean) {
                    mobileCheckLiveData.value = IdentifyIdBindCheckResult(passportExisted, projectExisted, validFlag, bindFlag)
                    // Success and failure each report a page result keyed by pageName, and the
                    // failure report also carries the throwable.
                    reportManager.reportPVResult(StringFog.decrypt(""), pageName, StringFog.decrypt(""), null)
                }

                override fun onFailed(throwable: Throwable?) {
                    mobileOperationResultLiveData.value = 4
                    reportManager.reportPVResult(StringFog.decrypt(""), pageName, throwable)
                }

                override fun onStart() {
                    mobileOperationResultLiveData.value = 1
                }

                override fun onComplete() {
                    mobileOperationResultLiveData.value = 3
                }

            })
        }
    }

    /**
     * With needPassword false the password rule is skipped, but pwd is still forwarded unchanged
     * to the manager.
     */
    internal open fun bindWithMobile(activity: Activity, areaCode: String?, mobileNumber: String?, regionCode: String?, pwd: String, code: String?, needPassword: Boolean, pageName: String) {
        if (!needPassword || CheckUtil.checkPasswordNew(activity, pwd)) {
            val encryptMobile = encrypt(mobileNumber)
            mobileManager?.bindWithMobile(activity, areaCode, encryptMobile, regionCode, pwd, code, pageName, object : UserApiActionCallback() {
                override fun onStart() {
                    mobileOperationResultLiveData.value = 1
                }

                override fun onComplete() {
                    mobileOperationResultLiveData.value = 3
                }

                override fun onSuccess() {
                    mobileOperationResultLiveData.value = 2
                    // After status 2 is posted, the security password status is fetched again from
                    // the server.
                    securityManager.fetchSecurityPwdStatusFromServer()
                }
            })
        }
    }

    /**
     * Unlike bindWithMobile, this method checks neither the number nor a password locally; it
     * encrypts the number and passes an empty string in the password argument.
     */
    internal open fun bindWithMobileNoPwd(activity: Activity, areaCode: String?, mobileNumber: String?, regionCode: String?, code: String?, pageName: String) {
        val encryptMobile = encrypt(mobileNumber)
        mobileManager?.bindWithMobile(activity, areaCode, encryptMobile, regionCode, "", code, pageName, object : UserApiActionCallback() {
            override fun onStart() {
                mobileOperationResultLiveData.value = 1
            }

            override fun onComplete() {
                mobileOperationResultLiveData.value = 3
            }

            override fun onSuccess() {
                // The toast shows the number as the user typed it, not the encrypted form sent to
                // the server, inserted into the string resource by StringUtil.documentReplace.
                ToastUtil.showToastShort(activity, StringUtil.documentReplace(activity.getStringById(R.string.sdk_uc_bind_email_suc), mobileNumber))
                // Success is signalled on mobileBindLiveData, not as 2 on
                // mobileOperationResultLiveData.
                mobileBindLiveData.postValue(true)
            }
        })
    }

    /**
     * Only the password rule is checked locally here; the number goes to encryption without a
     * CheckUtil.checkMobile pass.
     */
    internal open fun registerWithMobile(activity: Activity, areaCode: String?, mobileNumber: String?, regionCode: String?, pwd: String?, code: String?, pageName: String) {
        if (CheckUtil.checkPasswordNew(activity, pwd)) {
            val encryptMobile = encrypt(mobileNumber)
            mobileManager?.registerWithMobile(activity, areaCode, encryptMobile, regionCode, pwd, code, pageName, object : UserApiActionCallback() {
                override fun onStart() {
                    mobileOperationResultLiveData.value = 1
                }

                override fun onComplete() {
                    mobileOperationResultLiveData.value = 3
                }

                override fun onSuccess() {
                    mobileOperationResultLiveData.value = 2
                    //激活saveAutofillDialogToggleLiveData
                    saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
                }
            })
        }
    }

    /**
     * needEncryptMobile chooses between encrypting the given number and passing it as is;
     * CheckUtil.checkLoginForMobile also receives the flag, so the local rules it applies can
     * depend on it.
     */
    internal open fun login(activity: Activity, needEncryptMobile: Boolean, areaCode: String?, mobile: String?, origin: String?, password: String?, pageName: String) {
        if (CheckUtil.checkLoginForMobile(activity, mobile, password, needEncryptMobile)) {
            val doneMobile = if (needEncryptMobile) encrypt(mobile) else mobile
            mobileManager.loginWithMobile(activity, areaCode, doneMobile, password, pageName, object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    // loginResultLiveData gets 1, 2 and 3 from this flow, which has no onFailed
                    // override.
                    loginResultLiveData.value = 2
                    //激活saveAutofillDialogToggleLiveData
                    // 主动登录未加密为false
                    saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(needEncryptMobile)
                }

                override fun onStart() {
                    super.onStart()
                    loginResultLiveData.value = 1
                }

                override fun onComplete() {
                    loginResultLiveData.value = 3
                }

                // A non-null rtnCode is first passed to notifyAccountDeleted with origin; the
                // superclass still handles the error and its result is returned, so this override
                // only adds a side effect.
                override fun onServerError(rtnCode: String?, rtnMessage: String?): Boolean {
                    rtnCode?.let {
                        notifyAccountDeleted(it, origin)
                    }

                    return super.onServerError(rtnCode, rtnMessage)
                }
            })
        }
    }

    /**
     * No onStart or onFailed override exists here, so observers see only 2 on success, or 5 for
     * the one server code handled locally.
     */
    internal open fun sendVerifyCodeForRegister(activity: Activity, mobile: String?, areaCode: String?, regionCode: String?, playerName: String?, regex: String?) {
        if (CheckUtil.checkMobile(activity, mobile, areaCode, regionCode, regex)) {
            val doneMobile = encrypt(mobile)
            mobileManager?.sendVerifyCodeToMobileV5(activity, doneMobile, areaCode, regionCode, playerName, StringFog.decrypt(""), object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    mobileSendVerifyCodeLiveData.value = 2
                }

                override fun onServerError(rtnCode: String?, rtnMessage: String?): Boolean {
                    // For that one rtnCode the method posts 5 and returns true instead of
                    // delegating; every other code goes to the superclass handler.
                    return if (TextUtils.equals(StringFog.decrypt(""), rtnCode)) {
                        mobileSendVerifyCodeLiveData.value = 5
                        true
                    } else {
                        super.onServerError(rtnCode, rtnMessage)
                    }
                }
            })
        }
    }

    /**
     * The callback handling mirrors sendVerifyCodeForRegister and posts to the same field with the
     * same values.
     */
    internal open fun sendVerifyCodeForBind(activity: Activity, mobile: String?, areaCode: String?, regionCode: String?, playerName: String?, regex: String?) {
        if (CheckUtil.checkMobile(activity, mobile, areaCode, regionCode, regex)) {
            val doneMobile = encrypt(mobile)
            mobileManager?.sendVerifyCodeToMobileV5(activity, doneMobile, areaCode, regionCode, playerName, StringFog.decrypt(""), object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    mobileSendVerifyCodeLiveData.value = 2
                }

                override fun onServerError(rtnCode: String?, rtnMessage: String?): Boolean {
                    return if (TextUtils.equals(StringFog.decrypt(""), rtnCode)) {
                        mobileSendVerifyCodeLiveData.value = 5
                        //此处需要返回true
                        true
                    } else {
                        super.onServerError(rtnCode, rtnMessage)
                    }
                }
            })
        }
    }

    /**
     * With needEncryptMobile false the number is neither validated nor encrypted and is sent as
     * given.
     */
    internal open fun sendVerifyCodeForReset(activity: Activity, needEncryptMobile: Boolean, mobile: String?, areaCode: String?, regionCode: String?, playerName: String?, regex: String?) {
        if (!needEncryptMobile || CheckUtil.checkMobile(activity, mobile, areaCode, regionCode, regex)) {
            val doneMobile = if (needEncryptMobile) encrypt(mobile) else mobile
            mobileManager?.sendVerifyCodeToMobileV5(activity, doneMobile, areaCode, regionCode, playerName, StringFog.decrypt(""), object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    mobileSendVerifyCodeLiveData.value = 1
                }

                override fun onSuccess() {
                    super.onSuccess()
                    mobileSendVerifyCodeLiveData.value = 2
                }

                override fun onServerError(rtnCode: String?, rtnMessage: String?): Boolean {
                    // Two server codes are compared in order and map to 7 and 5, each returning
                    // true; anything else falls through to the superclass.
                    return if (TextUtils.equals(StringFog.decrypt(""), rtnCode)) {
                        mobileSendVerifyCodeLiveData.value = 7
                        true
                    } else if (TextUtils.equals(StringFog.decrypt(""), rtnCode)) {
                        mobileSendVerifyCodeLiveData.value = 5
                        true
                    } else super.onServerError(rtnCode, rtnMessage)
                }

                // The superclass onFailed runs first, then 4 is posted.
                override fun onFailed() {
                    super.onFailed()
                    mobileSendVerifyCodeLiveData.value = 4
                }
            })
        }
    }

    /**
     * With needEncryptMobile true, originMobile is encrypted and validated; otherwise doneMobile
     * is used untouched. regionCode and regex are both null when country is null.
     */
    internal open fun resetMobilePassword(activity: Activity?, needEncryptMobile: Boolean, originMobile: String?, doneMobile: String?, areaCode: String?, vCode: String?, country: CountryMobileAreaCodeInfo?, newPassword: String?, reNewPassword: String?) {
        val finalMobile: String?
        val regionCode: String? = country?.regionCode
        val regex: String? = country?.regex
        if (needEncryptMobile) {
            // Encryption runs before the number check, so a failing number still costs one encrypt
            // call, but the method returns before any request.
            finalMobile = encrypt(originMobile)
            if (!CheckUtil.checkMobile(activity, originMobile, areaCode, regionCode, regex)) {
                return
            }
        } else {
            finalMobile = doneMobile
        }

        // The new password, its repeat and the verify code are checked together; if the check
        // fails, the call ends and nothing is posted.
        if (CheckUtil.checkVerifyCodeNew(activity, newPassword, reNewPassword, vCode)) {
            mobileManager?.resetMobilePassword(activity, finalMobile, areaCode, vCode, newPassword, regionCode, object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    // Only the success result carries both forms of the number and the country;
                    // the start and complete results carry just their flag.
                    resetPasswordLiveData.value = PassportResetPasswordResult(
                        onSuccess = true,
                        mobile = originMobile,
                        doneMobile = finalMobile,
                        country = country
                    )
                }

                override fun onComplete() {
                    super.onComplete()
                    resetPasswordLiveData.value = PassportResetPasswordResult(onComplete = true)
                }

                override fun onStart() {
                    super.onStart()
                    resetPasswordLiveData.value = PassportResetPasswordResult(onStart = true)
                }
            })
        }
    }

    /**
     * The number and then the code must pass their local checks, in that order, before the number
     * is encrypted and the code is sent for server verification.
     */
    internal open fun checkVerifyCodeForBind(activity: Activity?, mobile: String?, areaCode: String?, regionCode: String?, vCode: String?, regex: String?) {
        if (CheckUtil.checkMobile(activity, mobile, areaCode, regionCode, regex)) {
            if (CheckUtil.checkVerifyCode(activity, vCode)) {
                val doneMobile = encrypt(mobile)
                mobileManager?.checkVerifyCode(activity, doneMobile, areaCode, vCode, regionCode, StringFog.decrypt(""), object : UserApiActionCallback() {
                    override fun onSuccess() {
                        vcodeVerifyLiveData.value = 2
                    }

                    override fun onStart() {
                        vcodeVerifyLiveData.value = 1
                    }

                    override fun onComplete() {
                        vcodeVerifyLiveData.value = 3
                    }

                    override fun onFailed() {
                        vcodeVerifyLiveData.value = 4
                    }
                })
            }
        }
    }

    /**
     * Same as checkVerifyCodeForBind except that it has no onFailed override, so nothing in this
     * class posts 4 for a failed request here.
     */
    internal open fun checkVerifyCodeForReg(activity: Activity?, mobile: String?, areaCode: String?, regionCode: String?, vCode: String?, regex: String?) {
        if (CheckUtil.checkMobile(activity, mobile, areaCode, regionCode, regex)) {
            if (CheckUtil.checkVerifyCode(activity, vCode)) {
                val doneMobile = encrypt(mobile)
                mobileManager?.checkVerifyCode(activity, doneMobile, areaCode, vCode, regionCode, StringFog.decrypt(""), object : UserApiActionCallback() {
                    override fun onSuccess() {
                        vcodeVerifyLiveData.value = 2
                    }

                    override fun onStart() {
                        vcodeVerifyLiveData.value = 1
                    }

                    override fun onComplete() {
                        vcodeVerifyLiveData.value = 3
                    }
                })
            }
        }
    }

    /**
     * With needEncrypt false the number check is skipped and the number is passed as given; the
     * verify code is still checked locally in both cases.
     */
    internal open fun checkVerifyCodeForReset(activity: Activity?, needEncrypt: Boolean, mobile: String?, areaCode: String?,
                                              regionCode: String?, vCode: String?, regex: String?) {
        if (!needEncrypt || CheckUtil.checkMobile(activity, mobile, areaCode, regionCode, regex)) {
            // doneMobile is computed before the code check, so with needEncrypt true the
            // encryption runs even when the code then fails its check.
            val doneMobile = if (needEncrypt) encrypt(mobile) else mobile
            if (CheckUtil.checkVerifyCode(activity, vCode)) {
                mobileManager?.checkVerifyCode(activity, doneMobile, areaCode, vCode, regionCode, StringFog.decrypt(""), object : UserApiActionCallback() {
                    override fun onSuccess() {
                        vcodeVerifyLiveData.value = 2
                    }

                    override fun onStart() {
                        vcodeVerifyLiveData.value = 1
                    }

                    override fun onComplete() {
                        vcodeVerifyLiveData.value = 3
                    }
                })
            }
        }
    }

    /**
     * Validates the number like checkMobileForBind but calls passportAccountCheck; the result
     * object goes to accountCheckLiveData.
     */
    internal open fun checkMobile(activity: Activity, areaCode: String?, mobileNumber: String?, regionCode: String?, regex: String?) {
        if (CheckUtil.checkMobile(activity, mobileNumber, areaCode, regionCode, regex)) {
            val encryptMobile = encrypt(mobileNumber)
            mobileManager?.passportAccountCheck(activity, areaCode, encryptMobile, regionCode, object : PassportAccountCheckCallback {
                override fun onSuccess(checkResult: PassportAccountCheckResult) {
                    accountCheckLiveData.value = checkResult
                }

                override fun onStart() {
                    mobileOperationResultLiveData.value = 1
                }

                override fun onComplete() {
                    mobileOperationResultLiveData.value = 3
                }

                override fun onFailed(e: Throwable?) {
                    mobileOperationResultLiveData.value = 4
                }
            })
        }
    }

    /**
     * Goes through emailManager rather than mobileManager; mobile is forwarded without local
     * validation or encryption, along with toast, needSendLoginEvent and pageName.
     */
    internal open fun verifySessionId(activity: Activity?, mobile: String?, origin: String?, userId: String?, sessionId: String?, toast: Boolean, needVerifyCode: Boolean, needSendLoginEvent: Boolean, pageName: String) {
        emailManager.verifySessionId(activity, StringFog.decrypt(""), mobile, userId, sessionId, toast, needSendLoginEvent, pageName, object : UserApiActionCallback() {
            override fun onSuccess() {
                super.onSuccess()
                loginResultLiveData.value = 2
                //激活saveAutofillDialogToggleLiveData
                saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
            }

            override fun onComplete() {
                super.onComplete()
                loginResultLiveData.value = 3
            }

            override fun onStart() {
                super.onStart()
                loginResultLiveData.value = 1
            }

            override fun onFailed() {
                super.onFailed()
                loginResultLiveData.value = 4
            }

            // A server error posts 4 before notifyAccountDeleted and the superclass handler run,
            // so the login status shows failure whatever the superclass returns.
            override fun onServerError(rtnCode: String?, rtnMessage: String?): Boolean {
                loginResultLiveData.value = 4
                rtnCode?.let {
                    notifyAccountDeleted(it, origin)
                }
                return super.onServerError(rtnCode, rtnMessage)
            }
        })
    }

    /**
     * Returns CheckUtil's verdict without sending a request; note that CheckUtil takes
     * mobileNumber before areaCode, while this signature puts areaCode first.
     */
    internal fun checkMobileRule(activity: Activity, areaCode: String?, mobileNumber: String?, regionCode: String?, regex: String?): Boolean {
        return CheckUtil.checkMobile(activity, mobileNumber, areaCode, regionCode, regex)
    }

    /**
     * The login rule looks at the number alone, with no area code, region or regex.
     */
    internal fun checkMobileRuleForLogin(activity: Activity, mobileNumber: String?): Boolean {
        return CheckUtil.checkMobileNumber(activity, mobileNumber)
    }

    /**
     * Kotlin resolves a member before an extension, so every encrypt(x) call in this class reaches
     * this wrapper, which in turn calls the imported extension as str.encrypt().
     */
    private fun encrypt(str: String?): String? {
        return try {
            // falls back to the unencrypted value if encryption fails
            str.encrypt()
        } catch (e: Throwable) {
            // The stack trace of any Throwable is logged through LogUtil before the input is
            // returned.
            LogUtil.e(Log.getStackTraceString(e))
            str
        }
    }
}
