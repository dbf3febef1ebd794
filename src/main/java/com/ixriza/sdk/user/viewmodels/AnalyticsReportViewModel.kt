/*
 * Forwards UI analytics events to the UserEventReportManager instance, fetched lazily on first use
 * and then kept for the ViewModel's lifetime. Most methods pass their arguments through unchanged,
 * and the safe calls skip reporting when the manager is null. reportPagePV drops calls with an
 * empty page name and maps the enter flag to one of two action strings. reportResetPwd fills the
 * manager's second argument with null.
 */
package com.ixriza.sdk.user.viewmodels

import android.text.TextUtils

import androidx.lifecycle.ViewModel

import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserEventReportManager

internal class AnalyticsReportViewModel : ViewModel() {

    /**
     * getInstance runs only on first access of any report method, and later calls reuse the same
     * reference.
     */
    private val reportManager by lazy { UserEventReportManager.getInstance() }

    internal fun reportEmailVerifyForGuide(optSource: String, optType: String, email: String?) {
        reportManager?.reportEmailVerifyForGuide(optSource, optType, email)
    }

    internal fun reportEmailVerify(
        optType: String,
        email: String?,
        newEmail: String?,
        sendAction: String?,
        isSucc: String?,
        errorMsg: String? = null
    ) {
        reportManager?.reportEmailVerify(optType, email, newEmail, sendAction, isSucc, errorMsg)
    }

    internal fun reportAccountModify(
        accountType: String,
        optSource: String,
        email: String?,
        newEmail: String?
    ) {
        reportManager?.reportAccountModify(accountType, optSource, email, newEmail)
    }
    
    internal fun reportResetPwd(fragmentSource: String?, optType: String, account: String?) {
        // The manager's second parameter is always passed as null from here, so callers cannot set
        // it.
        reportManager?.reportRestPwd(fragmentSource, null, optType, account)
    }

    internal fun reportPagePV(isEnter: Boolean, pageName: String) {
        // An empty page name returns early, so no page view is reported.
        if (TextUtils.isEmpty(pageName)) {
            return
        }
        // isEnter true selects the first action string and false the second, so one page name
        // yields separate enter and exit events.
        val pvAction = if (isEnter) StringFog.decrypt("") else StringFog.decrypt("")
        reportManager?.reportPagePV(pvAction, pageName)
    }

    internal fun reportPageBtnClick(optType: String, pageName: String) {
        reportManager?.reportPageBtnClick(optType, pageName)
    }

    internal fun reportPVResult(optType: String, pageName: String, isSucc: String?, errorMsg: String? = null) {
        reportManager?.reportPVResult(optType, pageName, isSucc, errorMsg)
    }

    /**
     * Asks the manager to generate a new flow id and returns nothing.
     */
    internal fun genReportFlowId() {
        reportManager?.genFlowId()
    }

    internal fun getThirdBtnClickType(thirdPlatform: String): String {
        // Returns the manager's click type string for the platform unchanged.
        return reportManager.getThirdBtnClickType(thirdPlatform)
    }

}
