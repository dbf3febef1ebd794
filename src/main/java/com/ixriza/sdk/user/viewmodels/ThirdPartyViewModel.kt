/*
 * A view model that drives third-party account login, binding and registration and refreshes user
 * info, publishing outcomes through no-sticky live data. Each action looks up the user instance
 * for a login type and casts it to AbsThirdPartyUserInstance. If the lookup or the cast fails, the
 * action quietly does nothing and no callback fires. getUserInfo can show a progress dialog and
 * turns each sync outcome into a SyncUserInfoResult tagged with the caller's flag.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.SyncUserInfoApiActionCallback
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.model.SyncUserInfoResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.NoStickyLiveData

open class ThirdPartyViewModel : BaseUCViewModel() {
    /**
     * Receives true only when a third-party login succeeds; failed logins post nothing here.
     */
    internal val thirdPartyOperationResultLiveData by lazy { NoStickyLiveData<Boolean>() }
    internal val syncUserInfoResultLiveData by lazy { NoStickyLiveData<SyncUserInfoResult>() }
    private val securityManager by lazy { SecurityPwdManager.getInstance() }
    private val reportManager by lazy { UserEventReportManager.getInstance() }

    internal open fun loginWithThird(activity: Activity, loginType: String, pageName: String) {
        val abstractThirdPartyUserInstance =
            UserInstanceManager.getInstance().getUserInstance(loginType) as? AbsThirdPartyUserInstance
        // Only onSuccess is overridden, so other outcomes go to UserApiActionCallback's own
        // handling.
        abstractThirdPartyUserInstance?.login(activity, pageName, object : UserApiActionCallback() {
            override fun onSuccess() {
                thirdPartyOperationResultLiveData.postValue(true)
                saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
            }
        })
    }

    internal open fun bindWithThird(activity: Activity, loginType: String, userId: String?, pageName: String) {
        val abstractThirdPartyUserInstance =
            UserInstanceManager.getInstance().getUserInstance(loginType) as? AbsThirdPartyUserInstance
        // A successful bind does not post to thirdPartyOperationResultLiveData; it only turns the
        // autofill dialog off and refreshes the security password status.
        abstractThirdPartyUserInstance?.bind(activity, userId, true, pageName, object : UserApiActionCallback() {
            override fun onSuccess() {
                saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
                securityManager.fetchSecurityPwdStatusFromServer()
            }
        })
    }

    internal open fun registerWithThird(activity: Activity, loginType: String) {
        val abstractThirdPartyUserInstance =
            UserInstanceManager.getInstance().getUserInstance(loginType) as? AbsThirdPartyUserInstance
        // Registration hands over the inherited userApiCallback instead of a local one, so its
        // results go wherever the base class routes them.
        abstractThirdPartyUserInstance?.register(activity, userApiCallback)
    }

    internal open fun getUserInfo(userId: String?, flag: String, showLoading: Boolean = true, fetchSecurityPwdStatus: Boolean = true) {
        // A null or empty userId skips the sync entirely, so observers waiting on this flag
        // receive no result.
        if (!TextUtils.isEmpty(userId)) {
            val progressDialogHelper =
                if (showLoading) SimpleProgressDialogHelper() else null
            LoginManager.getInstance().getUserInfo(userId, object : SyncUserInfoApiActionCallback {
                override fun onStart() {
                    progressDialogHelper?.show(IxriZaCore.getGameActivity())
                }

                override fun onSuccess() {
                    progressDialogHelper?.dismiss()
                    syncUserInfoResultLiveData.value =
                        SyncUserInfoResult(flag, isSuccess = true)
                    // Callers that refresh the security status themselves can pass false to skip
                    // this second server fetch.
                    if (fetchSecurityPwdStatus) {
                        securityManager.fetchSecurityPwdStatusFromServer()
                    }
                }

                override fun onFailed() {
                    progressDialogHelper?.dismiss()
                    syncUserInfoResultLiveData.value =
                        SyncUserInfoResult(flag, isSuccess = false)
                }

                // A deleted account counts as a failure with isAccountDelete set, and no security
                // status fetch follows.
                override fun onAccountDelete() {
                    progressDialogHelper?.dismiss()
                    syncUserInfoResultLiveData.value =
                        SyncUserInfoResult(flag, isSuccess = false, isAccountDelete = true)
                }
            })
        }
    }

    internal fun reportPageBtnClickForPlatform(platform: String, pageName: String) {
        // The platform is first mapped to its click type, which is then reported together with the
        // page name.
        val clickType = reportManager.getThirdBtnClickType(platform)
        reportManager.reportPageBtnClick(clickType, pageName)
    }

}
