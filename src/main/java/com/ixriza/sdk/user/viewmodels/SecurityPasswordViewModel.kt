/*
 * Validates security-password input with CheckUtil and, only when the matching check returns
 * CheckUtil.OK, forwards the request to the SecurityPwdManager singleton. Each operation reports
 * through its own NoStickyLiveData, and the UserApiActionCallback passed to the manager posts a
 * new result object for each callback stage, setting one flag at a time (in process, success or
 * complete), so observers react to each stage on its own. A failed check returns before the
 * manager is called and posts nothing. The verification-code send flow reports plain Int values
 * instead of a result object.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.model.SecurityClosePasswordResult
import com.ixriza.sdk.user.base.model.SecurityModifyPasswordResult
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.model.SecuritySetPasswordResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData

internal class SecurityPasswordViewModel : BaseUCViewModel() {
    /**
     * Resolved on first use; if getInstance yields null, every request method below silently does
     * nothing because each call goes through a safe call.
     */
    private val securityManager: SecurityPwdManager? by lazy {
        SecurityPwdManager.getInstance()
    }
    /**
     * Every result stream is created lazily, so a stream that is never observed or posted to is
     * never allocated.
     */
    internal val securityVerifyPwdLiveData: NoStickyLiveData<SecurityVerifyPasswordResult> by lazy {
        NoStickyLiveData<SecurityVerifyPasswordResult>()
    }
    internal val securitySetPwdLiveData: NoStickyLiveData<SecuritySetPasswordResult> by lazy {
        NoStickyLiveData<SecuritySetPasswordResult>()
    }
    internal val securityModifyPwdLiveData: NoStickyLiveData<SecurityModifyPasswordResult> by lazy {
        NoStickyLiveData<SecurityModifyPasswordResult>()
    }
    internal val securityClosePwdLiveData: NoStickyLiveData<SecurityClosePasswordResult> by lazy {
        NoStickyLiveData<SecurityClosePasswordResult>()
    }
    internal val securityClosePwdByPassportLiveData: NoStickyLiveData<SecurityClosePasswordByEmailResult> by lazy {
        NoStickyLiveData<SecurityClosePasswordByEmailResult>()
    }
    internal val securityPwdSwitchChangeLiveData: NoStickyLiveData<SecurityPwdSwitchChangedResult> by lazy {
        NoStickyLiveData<SecurityPwdSwitchChangedResult>()
    }
    /**
     * This class posts only two values here: 2 when the code request succeeds and 5 for one
     * specific server return code.
     */
    internal val verifyCodeSendLiveData: NoStickyLiveData<Int> by lazy {
        NoStickyLiveData<Int>()
    }
    internal val securityPwdResetLiveData: NoStickyLiveData<SecurityResetPasswordResult> by lazy {
        NoStickyLiveData<SecurityResetPasswordResult>()
    }

    /**
     * These rule helpers run the same CheckUtil checks the request methods use, so a screen can
     * validate input without sending a request.
     */
    internal fun checkCloseVerifySecurityPasswordRule(activity: Activity?, securityPwd: String?): Boolean {
        return CheckUtil.checkCloseVerifySecurityPassword(activity, securityPwd) == CheckUtil.OK
    }

    internal fun checkSecurityPwdVerifyCodeRule(activity: Activity?, verifyCode: String?): Boolean {
        return CheckUtil.checkSecurityPwdVerifyCode(activity, verifyCode) == CheckUtil.OK
    }

    internal fun checkResetSecurityPasswordRule(activity: Activity?, newSecurityPwd: String?): Boolean {
        return CheckUtil.checkResetSecurityPassword(activity, newSecurityPwd) == CheckUtil.OK
    }

    internal fun checkVerifySecurityPasswordRule(activity: Activity?, securityPwd: String?): Boolean {
        return CheckUtil.checkVerifySecurityPassword(activity, securityPwd) == CheckUtil.OK
    }

    /**
     * Unlike the other helpers, this one returns the length check's Boolean directly instead of
     * comparing a result with CheckUtil.OK.
     */
    internal fun checkPasswordRule(activity: Activity?, password: String?): Boolean {
        return CheckUtil.checkSecurityPasswordLength(activity, password)
    }

    internal fun resetSecurityPwd(activity: Activity?,
                                  identifyType: String,
                                  newSecurityPwd: String?,
                                  verifyCode: String?) {
        // The new password is checked before the verification code, so a bad password stops the
        // flow and the code is never checked.
        if (CheckUtil.checkResetSecurityPassword(activity, newSecurityPwd) != CheckUtil.OK) {
            return
        }

        if (CheckUtil.checkSecurityPwdVerifyCode(activity, verifyCode) != CheckUtil.OK) {
            return
        }

        // Server errors are left to the base callback, so this stream only ever carries
        // in-process, success and complete results.
        securityManager?.resetSecurityPwd(activity, identifyType, newSecurityPwd, verifyCode,
            object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    securityPwdResetLiveData.value =
                        SecurityResetPasswordResult(inProcess = true)
                }

                override fun onSuccess() {
                    super.onSuccess()
                    securityPwdResetLiveData.value =
                        SecurityResetPasswordResult(success = true)
                }

                override fun onComplete() {
                    super.onComplete()
                    securityPwdResetLiveData.value =
                        SecurityResetPasswordResult(isComplete = true)
                }
            })

    }

    /**
     * Mobile, area code and region code default to null and are passed to the manager unchanged;
     * nothing is validated before the request.
     */
    internal fun getSafePassVc(activity: Activity?,
                      identifyType: String,
                      optType: String,
                      mobile: String? = null,
                      areaCode: String? = null,
                      regionCode: String? = null) {
        securityManager?.getSafePassVc(activity, identifyType, optType, mobile, areaCode, regionCode,
            object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    verifyCodeSendLiveData.value = 2
                }

                // A return code equal to the decrypted constant posts 5 and returns true, handling
                // the error here; any other code falls through to the base callback's handling.
                override fun onServerError(rtnCode: String?, rtnMessage: String?): Boolean {
                    if (TextUtils.equals(StringFog.decrypt(""), rtnCode)) {
                        verifyCodeSendLiveData.value = 5
                        return true
                    }
                    return super.onServerError(rtnCode, rtnMessage)
                }
            })

    }

    /**
     * Old, new and repeated passwords are checked together in one call, and only the old and new
     * ones go to the manager.
     */
    internal fun modifySecurityPwd(activity: Activity?,
                                   oldSecurityPwd: String?,
                                   newSecurityPwd: String?,
                                   securityPwdRepeat: String?) {
        if (CheckUtil.checkModifySecurityPassword(activity, oldSecurityPwd, newSecurityPwd, securityPwdRepeat) != CheckUtil.OK) {
            return
        }

        securityManager?.modifySecurityPwd(activity, oldSecurityPwd, newSecurityPwd, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                securityModifyPwdLiveData.value =
                    SecurityModifyPasswordResult(inProcess = true)
            }

            override fun onSuccess() {
                super.onSuccess()
                securityModifyPwdLiveData.value =
                    SecurityModifyPasswordResult(success = true)
            }

            override fun onComplete() {
                super.onComplete()
                securityModifyPwdLiveData.value =
                    SecurityModifyPasswordResult(isComplete = true)
            }
        })
    }

    /**
     * Only the verification code is checked here; identifyType is passed to the manager as given.
     */
    internal fun closeBySafePassVc(activity: Activity?,
                          identifyType: String,
                          verifyCode: String?) {
        if (CheckUtil.checkSecurityPwdVerifyCode(activity, verifyCode) != CheckUtil.OK) {
            return
        }

        // Results go to the ByPassport stream, whose element type is the email close result, not
        // securityClosePwdLiveData.
        securityManager?.closeBySafePassVc(activity, identifyType, verifyCode,
            object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    securityClosePwdByPassportLiveData.value =
                        SecurityClosePasswordByEmailResult(inProcess = true)
                }

                override fun onSuccess() {
                    super.onSuccess()
                    securityClosePwdByPassportLiveData.value =
                        SecurityClosePasswordByEmailResult(success = true)
                }

                override fun onComplete() {
                    super.onComplete()
                    securityClosePwdByPassportLiveData.value =
                        SecurityClosePasswordByEmailResult(isComplete = true)
                }
            })

    }

    /**
     * Uses the close-specific password check rather than the general verify check before asking
     * the manager to turn the password off.
     */
    internal fun closeSecurityPwd(activity: Activity?, securityPwd: String?) {
        if (CheckUtil.checkCloseVerifySecurityPassword(activity, securityPwd) != CheckUtil.OK) {
            return
        }
        securityManager?.closeSecurityPwd(activity, securityPwd,
            object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    securityClosePwdLiveData.value =
                        SecurityClosePasswordResult(inProcess = true)
                }

                override fun onSuccess() {
                    super.onSuccess()
                    securityClosePwdLiveData.value =
                        SecurityClosePasswordResult(success = true)
                }

                override fun onComplete() {
                    super.onComplete()
                    securityClosePwdLiveData.value =
                        SecurityClosePasswordResult(isComplete = true)
                }
            })

    }

    /**
     * The repeated password is used only for the local check; the manager receives just the first
     * entry.
     */
    internal fun setSecurityPwd(activity: Activity?, securityPwd: String?,
                                      securityPwdRepeat: String?) {
        if (CheckUtil.checkSetSecurityPasswordNew(activity, securityPwd, securityPwdRepeat) != CheckUtil.OK) {
            return
        }
        securityManager?.setSecurityPwd(activity, securityPwd, object: UserApiActionCallback() {

            override fun onStart() {
                super.onStart()
                securitySetPwdLiveData.value = SecuritySetPasswordResult(inProcess = true)
            }

            override fun onComplete() {
                super.onComplete()
                securitySetPwdLiveData.value = SecuritySetPasswordResult(isComplete = true)
            }

            override fun onSuccess() {
                super.onSuccess()
                securitySetPwdLiveData.value = SecuritySetPasswordResult(success = true)
            }
        })
    }

    /**
     * fragmentSource is copied into every posted result so observers can tell which screen started
     * the verification.
     */
    internal fun verifySecurityPwd(activity: Activity?,
                          securityPwd: String?, fragmentSource: String?) {
        if (CheckUtil.checkVerifySecurityPassword(activity, securityPwd) != CheckUtil.OK) {
            return
        }

        securityManager?.verifySecurityPwd(activity, securityPwd, object: UserApiActionCallback() {

            override fun onStart() {
                super.onStart()
                securityVerifyPwdLiveData.value = SecurityVerifyPasswordResult(inProcess = true, fragmentSource = fragmentSource)
            }

            override fun onComplete() {
                super.onComplete()
                securityVerifyPwdLiveData.value = SecurityVerifyPasswordResult(isComplete = true, fragmentSource = fragmentSource)

            }

            // Two results are posted one after the other on success, first the verify flag and
            // then the hide-soft-input flag, so an observer sees each flag in a separate update.
            override fun onSuccess() {
                super.onSuccess()
                securityVerifyPwdLiveData.value = SecurityVerifyPasswordResult(verifySuccess = true, fragmentSource = fragmentSource)
                securityVerifyPwdLiveData.value = SecurityVerifyPasswordResult(hideSoftInput = true, fragmentSource = fragmentSource)
            }

            // Only the disabled-password code is handled here: it posts passwordLocked and returns
            // true. Every other code returns false without calling the base handler.
            override fun onServerError(rtnCode: String?, rtnMessage: String?): Boolean {
                if (TextUtils.equals(rtnCode, securityManager!!.BUSINESS_SAFE_PASSWORD_DISABLED)) {
                    securityVerifyPwdLiveData.value = SecurityVerifyPasswordResult(passwordLocked = true, fragmentSource = fragmentSource)
                    return true
                }
                return false
            }
        })
    }
}
