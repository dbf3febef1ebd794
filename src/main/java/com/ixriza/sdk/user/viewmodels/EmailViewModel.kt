/*
 * Runs the email pages' account requests through EmailApiManager and turns each callback into
 * values on no-sticky LiveData that the pages observe. Most calls share
 * emailOperationResultLiveData. Verify-code sending, account checks, bind checks and email
 * verification each report on their own stream, and login results go to the inherited
 * loginResultLiveData. Checks that fail locally return before any request and post no state.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils
import android.util.Patterns
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.CheckIdentifyIdCallback
import com.ixriza.sdk.user.base.EmailApiManager
import com.ixriza.sdk.user.base.PassportAccountCheckCallback
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.EmailSendVerifyResult
import com.ixriza.sdk.user.base.model.IdentifyIdBindCheckResult
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData

/**
 * The email pages' requests. Operation states: 1 started, 2 succeeded, 3 completed, 4 failed, 5 the server's
 * "sent too often" answer for verify codes.
 */
open class EmailViewModel : BaseUCViewModel() {
    internal val emailOperationResultLiveData by lazy { NoStickyLiveData<Int>() }
    internal val emailSendVerifyCodeLiveData by lazy { NoStickyLiveData<Int>() }
    internal val emailCheckLiveData by lazy { NoStickyLiveData<IdentifyIdBindCheckResult>() }
    internal val accountCheckLiveData by lazy { NoStickyLiveData<PassportAccountCheckResult>() }
    internal val emailBindLiveData by lazy { NoStickyLiveData<Boolean>() }
    internal val emailBindVerifyLiveData by lazy { NoStickyLiveData<Boolean>() }
    internal val emailVerifyLiveData by lazy { NoStickyLiveData<EmailSendVerifyResult>() }
    internal val syncAccountInfoLiveData by lazy { NoStickyLiveData<Boolean>() }
    private val emailManager by lazy { EmailApiManager.getInstance() }

    /**
     * Shared callback for plain operations: start, success, failure and completion post 1, 2, 4
     * and 3. The extra success step runs after 2 is posted, so observers see success before the
     * values that step posts.
     */
    private fun operationCallback(onSuccess: () -> Unit = {}) = object : UserApiActionCallback() {
        override fun onStart() {
            emailOperationResultLiveData.value = 1
        }

        override fun onSuccess() {
            emailOperationResultLiveData.value = 2
            onSuccess()
        }

        override fun onFailed() {
            emailOperationResultLiveData.value = 4
        }

        override fun onComplete() {
            emailOperationResultLiveData.value = 3
        }
    }

    internal fun checkEmailRule(activity: Activity?, email: String?): Boolean {
        // A null or empty email also gets the format toast; the whole address must match Android's
        // EMAIL_ADDRESS pattern.
        if (!email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) return true
        ToastUtil.showToastShort(activity, R.string.sdk_email_format_invalid_message)
        return false
    }

    internal fun checkEmail(activity: Activity, email: String?, isBind: Boolean = false) {
        emailManager.passportAccountCheck(activity, email, object : PassportAccountCheckCallback {
            override fun onStart() {
                emailOperationResultLiveData.value = 1
            }

            // A successful check posts to accountCheckLiveData rather than state 2, so pages wait
            // for the result object, not the operation state.
            override fun onSuccess(checkResult: PassportAccountCheckResult) {
                accountCheckLiveData.value = checkResult
            }

            override fun onFailed(e: Throwable?) {
                emailOperationResultLiveData.value = 4
            }

            override fun onComplete() {
                emailOperationResultLiveData.value = 3
            }
        })
    }

    internal fun checkEmailForBind(activity: Activity, email: String?, pageName: String) {
        emailManager.checkIdentifyId(activity, email, object : CheckIdentifyIdCallback {
            override fun onStart() {
                emailOperationResultLiveData.value = 1
            }

            override fun onSuccess(passportExisted: Boolean, projectExisted: Boolean, validFlag: Boolean, bindFlag: Boolean) {
                // The four server flags are passed on unchanged in one result object.
                emailCheckLiveData.value = IdentifyIdBindCheckResult(passportExisted, projectExisted, validFlag, bindFlag)
            }

            override fun onFailed(throwable: Throwable?) {
                emailOperationResultLiveData.value = 4
            }

            override fun onComplete() {
                emailOperationResultLiveData.value = 3
            }
        })
    }

    internal fun bindWithEmail(activity: Activity, email: String?, pwd: String, code: String?, oldRegexPwd: Boolean, pageName: String) {
        // oldRegexPwd selects the length-only check instead of the new password rule; a failing
        // password returns without a request or any posted state.
        val passwordOk = if (oldRegexPwd) CheckUtil.checkPasswordLength(activity, pwd) else CheckUtil.checkPasswordNew(activity, pwd)
        if (!passwordOk) return
        bindWithEmailNotVerifyPwd(activity, email, pwd, code, pageName)
    }

    internal fun bindWithEmailNotVerifyPwd(activity: Activity, email: String?, pwd: String, code: String?, pageName: String) {
        emailManager.bindWithEmail(activity, email, pwd, code, pageName, operationCallback {
            // On success, in order: the bind flag, an autofill toggle set to false, then a refresh
            // of the security-password status from the server.
            emailBindLiveData.value = true
            saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
            SecurityPwdManager.getInstance().fetchSecurityPwdStatusFromServer()
        })
    }

    /**
     * optType names the purpose, bind or register, so one request serves both flows.
     */
    private fun sendVerifyCode(activity: Activity, email: String?, optType: String) {
        // This stream gets 1, 2, 4 or 5 but never 3, since completion isn't overridden.
        emailManager.sendVerifyCodeToEmailV5(activity, email, optType, object : UserApiActionCallback() {
            override fun onStart() {
                emailSendVerifyCodeLiveData.value = 1
            }

            override fun onSuccess() {
                emailSendVerifyCodeLiveData.value = 2
            }

            override fun onFailed() {
                emailSendVerifyCodeLiveData.value = 4
            }

            // Only the one code compared here maps to state 5 and returns true; other server
            // errors return false, and this callback posts nothing for them.
            override fun onServerError(rtnCode: String?, rtnMessage: String?): Boolean {
                if (TextUtils.equals(StringFog.decrypt(""), rtnCode)) {
                    emailSendVerifyCodeLiveData.value = 5
                    return true
                }
                return false
            }
        })
    }

    internal fun sendVerifyCodeForBind(activity: Activity, email: String?) = sendVerifyCode(activity, email, "bind")

    internal fun sendVerifyCodeForReg(activity: Activity, email: String?) = sendVerifyCode(activity, email, "register")

    internal fun registerWithEmail(activity: Activity, email: String?, password: String?, code: String?, pageName: String) {
        // Registration always uses the new password rule, unlike binding; on success it posts the
        // autofill toggle besides state 2.
        if (!CheckUtil.checkPasswordNew(activity, password)) return
        emailManager.registerWithEmail(activity, email, password, code, pageName, operationCallback {
            saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
        })
    }

    internal fun login(activity: Activity, email: String?, password: String?, pageName: String) {
        // Login checks the password with the login rule and posts to loginResultLiveData, not the
        // operation stream; it has no failure state, only 1, 2 and 3.
        if (!CheckUtil.checkPasswordForLogin(activity, password)) return
        emailManager.loginWithEmail(activity, email, password, pageName, object : UserApiActionCallback() {
            override fun onStart() {
                loginResultLiveData.value = 1
            }

            override fun onSuccess() {
                loginResultLiveData.value = 2
                // A successful login posts the toggle as true, while bind and register post false.
                saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(true)
            }

            override fun onComplete() {
                loginResultLiveData.value = 3
            }

            override fun onServerError(rtnCode: String?, rtnMessage: String?): Boolean {
                // Any non-null server code goes to notifyAccountDeleted together with the typed
                // email; the method still returns false.
                rtnCode?.let { notifyAccountDeleted(it, email) }
                return false
            }
        })
    }

    internal fun verifyEmail(activity: Activity, email: String?) {
        emailManager.verifyEmail(activity, email, object : UserApiActionCallback() {
            override fun onStart() {
                emailVerifyLiveData.value = EmailSendVerifyResult(1)
            }

            override fun onSuccess() {
                emailVerifyLiveData.value = EmailSendVerifyResult(2)
            }

            override fun onComplete() {
                emailVerifyLiveData.value = EmailSendVerifyResult(3)
            }

            override fun onServerError(rtnCode: String?, rtnMessage: String?): Boolean {
                // Server errors post state 4 with the message; other failures post no state here.
                emailVerifyLiveData.value = EmailSendVerifyResult(4, rtnMessage)
                return false
            }
        })
    }

    internal fun verifySessionId(
        activity: Activity?, identify: String?, email: String?, userId: String?, sessionId: String?, toast: Boolean,
        needVerify: Boolean, needSendLoginEvent: Boolean, pageName: String
    ) {
        // The request sends EmailApiManager.IDENTIFY_TYPE as its type; the identify argument only
        // goes to notifyAccountDeleted.
        emailManager.verifySessionId(activity, EmailApiManager.IDENTIFY_TYPE, email, userId, sessionId, toast,
            needSendLoginEvent, pageName, object : UserApiActionCallback() {
                // Session login reports on loginResultLiveData like password login, so one
                // observer on the sign-in page handles both.
                override fun onStart() {
                    loginResultLiveData.value = 1
                }

                override fun onSuccess() {
                    loginResultLiveData.value = 2
                }

                override fun onComplete() {
                    loginResultLiveData.value = 3
                }

                override fun onServerError(rtnCode: String?, rtnMessage: String?): Boolean {
                    rtnCode?.let { notifyAccountDeleted(it, identify) }
                    return false
                }
            })
    }
}
