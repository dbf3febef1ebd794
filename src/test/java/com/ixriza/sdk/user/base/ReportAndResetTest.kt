/*
 * Two tests against ServerTest's local account server. The first calls AnalyticsReportViewModel's
 * report methods and reads the info lines logged under the tag IxriZaLogger. It checks that a page
 * view with an empty name logs nothing and that genReportFlowId changes the flow id between
 * reports. The second opens the reset-password selector from a login page and picks its first item
 * to reach the mobile reset page. It then asks for the reset FAQ and checks that the view intent
 * points at the local server.
 */
package com.ixriza.sdk.user.base

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.ixriza.sdk.ServerTest
import com.ixriza.sdk.user.ui.BaseFragment
import com.ixriza.sdk.user.ui.LoginSwitchMobileFragment
import com.ixriza.sdk.user.ui.ResetMobilePwdFragment
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/** Analytics reports, and the password-reset selector with its FAQ. */
class ReportAndResetTest : ServerTest() {

    @Test
    fun reportsCarryTheFlowIdAndSkipPagesWithoutAName() {
        val activity = open(LoginSwitchMobileFragment::class.java)
        val vm = ViewModelProvider(activity)[AnalyticsReportViewModel::class.java]
        // The log is cleared first, so only the reports below can match.
        ShadowLog.clear()
        vm.reportPageBtnClick("bind", "center")
        vm.genReportFlowId()
        vm.reportPVResult("bind", "center", "fail", "no network")
        vm.reportPagePV(true, "")
        val events = ShadowLog.getLogsForTag("IxriZaLogger").filter { it.type == Log.INFO }.map { it.msg }
        // There are two events, not three, because reportPagePV with an empty page name logs none.
        assertEquals(2, events.size)
        assertTrue(events[0].startsWith("pageBtnClick") && events[1].contains("errormsg=no network"))
        val flowId = Regex("flowid=([^,}]*)")
        // The flowid values taken from the two messages differ because genReportFlowId ran between
        // them.
        assertNotEquals(flowId.find(events[0])!!.groupValues[1], flowId.find(events[1])!!.groupValues[1])
    }

    @Test
    fun resetSelectorOpensTheMobileResetAndTheFaq() {
        val activity = open(LoginSwitchMobileFragment::class.java)
        val page = activity.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().first()
        ResetPwdServiceManager.showResetPassword(page, Bundle())
        // Item 0 of the selector dialog leads to ResetMobilePwdFragment, and settle lets the
        // fragment transaction run.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        settle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is ResetMobilePwdFragment })

        ResetPwdServiceManager.resetPwdWithFaq(activity, "login")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // With port 8787, for example, the address would end in ":8787/faq/resetpwd?entry=login".
        assertTrue(intent.dataString!!.endsWith(":${server.port()}/faq/resetpwd?entry=login"))
    }
}
