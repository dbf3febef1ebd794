/*
 * Base ViewModel that holds event LiveData channels shared between login and account pages and
 * thin wrappers over CheckUtil input checks. Each channel is created lazily on its first access,
 * so pages that never touch one never allocate it. accountInfo reads the logged-in account from
 * AccountManager on every access, so it is not cached. userApiCallback and notifyAccountDeleted
 * are the built-in producers, for the autofill toggle and the account-deleted channels.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData

/**
 * ViewModel基类，持有页面间共享的LiveData和输入校验方法
 */
abstract class BaseUCViewModel : ViewModel() {

    internal val emailMobilePageChangeLiveData by lazy { NoStickyLiveData<Int>() }
    internal val loginResultLiveData by lazy { NoStickyLiveData<Int>() }
    internal val resetPasswordLiveData by lazy { NoStickyLiveData<PassportResetPasswordResult>() }
    internal val saveAutofillDialogToggleLiveData by lazy { NoStickyLiveData<SaveAutofillDialogToggle>() }

    internal val loginSwitchPageChangeLiveData by lazy { NoStickyLiveData<LoginSwitchPageChangeOptions>() }
    internal val loginSwitchEmailPageChangeLiveData by lazy { NoStickyLiveData<LoginSwitchPageChangeOptions>() }
    internal val loginSwitchMobilePageChangeLiveData by lazy { NoStickyLiveData<LoginSwitchPageChangeOptions>() }

    internal val accountDeletedLiveData by lazy { NoStickyLiveData<String?>() }

    internal val scrollerViewLiveData by lazy { NoStickyLiveData<ScrollerViewByOffset>() }

    /**
     * Re-queried on each read, so it reflects logins and logouts made elsewhere without any
     * refresh call.
     */
    val accountInfo: AccountInfo?
        get() {
            return AccountManager.getInstance().loginedAccount
        }

    /**
     * Subclasses pass this callback to user API actions; a success runs the base handling first
     * and then posts SaveAutofillDialogToggle(false) to its channel.
     */
    protected val userApiCallback = object : UserApiActionCallback() {
        override fun onSuccess() {
            super.onSuccess()
            saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
        }
    }

    /**
     * Each check method passes the activity and input straight to CheckUtil and returns its result
     * unchanged; no check is done here.
     */
    internal fun checkOldPasswordRule(activity: Activity?, oldPassword: String?): Boolean {
        return CheckUtil.checkPasswordLength(activity, oldPassword)
    }

    internal fun checkNewPasswordRule(activity: Activity?, newPassword: String?): Boolean {
        return CheckUtil.checkPasswordNew(activity, newPassword)
    }

    internal fun checkLoginPasswordRule(activity: Activity?, password: String?): Boolean {
        return CheckUtil.checkPasswordForLogin(activity, password)
    }

    internal fun checkVerifyCodeRule(activity: Activity?, code: String?): Boolean {
        return CheckUtil.checkVerifyCode(activity, code)
    }

    /**
     * Both passwords are handed to CheckUtil together, so the comparison rule lives there, not in
     * this class.
     */
    internal fun checkPasswordEqualsRule(
        activity: Activity?,
        newPassword: String?,
        reNewPassword: String?
    ): Boolean {
        return CheckUtil.checkPasswordEquals(activity, newPassword, reNewPassword)
    }

    /**
     * Only the three listed return codes publish oldAccount, which may be null, to
     * accountDeletedLiveData; any other code leaves the channel untouched.
     */
    protected fun notifyAccountDeleted(rtnCode : String, oldAccount :String?){
        if (rtnCode == StringFog.decrypt("")
            || rtnCode == StringFog.decrypt("")
            || rtnCode == StringFog.decrypt("")) {
            accountDeletedLiveData.value = oldAccount
        }
    }
}
