/*
 * Writes user-page analytics events to IxriZaLogger, each as a map that carries the current flow
 * id and then the event's own fields. One flow id is made when the instance is created and is
 * replaced by genFlowId, so events logged between two genFlowId calls share an id. The instance is
 * created lazily on first getInstance.
 */
package com.ixriza.sdk.user.base

import androidx.fragment.app.Fragment
import com.ixriza.sdk.component.logger.IxriZaLogger
import java.util.UUID

/** The user pages' analytics events, all of one flow tied by a flow id, written to the SDK's log. */
class UserEventReportManager private constructor() {
    /**
     * A random UUID string, so events logged before any genFlowId call still carry an id.
     */
    private var flowId: String = UUID.randomUUID().toString()

    fun genFlowId() {
        flowId = UUID.randomUUID().toString()
    }

    private fun report(event: String, vararg data: Pair<String, Any?>) {
        // flowid is put first; a data key also named flowid would replace it, since mapOf keeps
        // the last value for a key.
        IxriZaLogger.logInfo(event, mapOf("flowid" to flowId, *data))
    }

    fun reportPagePV(pvAction: String, pageName: String) = report("pagePV", "action" to pvAction, "page" to pageName)

    fun reportPageBtnClick(optType: String, pageName: String) = report("pageBtnClick", "opttype" to optType, "page" to pageName)

    fun reportPVResult(optType: String, pageName: String?, isSucc: String?, errorMsg: String?) =
        report("pvResult", "opttype" to optType, "page" to pageName, "issucc" to isSucc, "errormsg" to errorMsg)

    /**
     * This form always reports "fail", with the exception's message, or null when there is no
     * throwable.
     */
    fun reportPVResult(optType: String, pageName: String?, throwable: Throwable?) =
        reportPVResult(optType, pageName, "fail", throwable?.message)

    fun reportEmailVerifyForGuide(optSource: String?, optType: String?, email: String?) =
        report("emailVerifyGuide", "source" to optSource, "opttype" to optType, "email" to email)

    /**
     * The source becomes the fragment's simple class name.
     */
    fun reportEmailVerifyForGuide(fragment: Fragment, optType: String?, email: String?) =
        reportEmailVerifyForGuide(fragment.javaClass.simpleName, optType, email)

    fun reportEmailVerify(optType: String?, email: String?, newEmail: String?, sendAction: String?, isSucc: String?, errorMsg: String?) =
        report("emailVerify", "opttype" to optType, "email" to email, "newemail" to newEmail, "action" to sendAction,
            "issucc" to isSucc, "errormsg" to errorMsg)

    fun reportAccountModify(accountType: String?, optSource: String?, account: String?, newAccount: String?) =
        report("accountModify", "type" to accountType, "source" to optSource, "account" to account, "newaccount" to newAccount)

    fun reportRestPwd(fragmentSource: String?, isSucc: String?, optType: String?, account: String?) =
        report("resetPwd", "source" to fragmentSource, "issucc" to isSucc, "opttype" to optType, "account" to account)

    /** The click type of a third-party button, by platform. */
    fun getThirdBtnClickType(thirdPlatform: String): String = "${thirdPlatform}click"

    companion object {
        private val INSTANCE by lazy { UserEventReportManager() }

        @JvmStatic
        fun getInstance(): UserEventReportManager = INSTANCE
    }
}
