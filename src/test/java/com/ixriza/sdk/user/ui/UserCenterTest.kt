/*
 * Opens the user center page after a mobile sign-up, after a Twitter sign-in or with no sign-in,
 * and checks its views, its tip dialog and its keyboard state once account state has settled. The
 * tip dialog is found by type among the activity's fragments. Keyboard heights are fed straight to
 * the page's listener, reached by reflection.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.ServerTest
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitorWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The user center: account state and sync, the guest's switch-account tip, landscape tabs, keyboard state. */
class UserCenterTest : ServerTest() {

    /**
     * Gives null when no UCCommonTipDialog is attached, so tests can assert its absence as well as
     * wait for it.
     */
    private fun tipDialog(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<UCCommonTipDialog>().singleOrNull()

    @Test
    fun signedInAccountShowsItsStatusAndSyncs() {
        signUpByMobile(open(LoginSwitchMobileFragment::class.java))
        val activity = open(UserCenterFragment::class.java)
        await { AccountManager.getInstance().loginedAccount?.sessionId != null }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llUCAccountStatus).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llUCPassportBind).visibility)
        assertNull(tipDialog(activity))
    }

    @Test
    fun tappingTheTwitterItemBindsTwitter() {
        twitterSignsIn("carol")
        signUpByMobile(open(LoginSwitchMobileFragment::class.java))
        val activity = open(UserCenterFragment::class.java)
        await { !SecurityPwdManager.getInstance().isUserEnableSecurityPwd() }
        val list = activity.findViewById<RecyclerView>(R.id.rvUCThird)
        // RecyclerView creates no view holders until it is measured and laid out, so without these
        // calls findViewHolderForAdapterPosition gives null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        await { AccountManager.getInstance().loginedAccount?.hasBoundTo("twitter") == true }
    }

    @Test
    fun accountDeletedOnTheServerIsSignedOut() {
        signUpByMobile(open(LoginSwitchMobileFragment::class.java))
        // Stops the server the account was made on and puts a new instance in its place before the
        // page opens; the test name calls this case a deleted account.
        server.stop()
        server = newServer()

        val activity = open(UserCenterFragment::class.java)
        await { tipDialog(activity) != null }
        assertNull(AccountManager.getInstance().loginedAccount)
    }

    @Test
    fun guestSwitchAccountTipHasTwoTappableButtons() {
        val activity = open(UserCenterFragment::class.java)
        activity.findViewById<View>(R.id.llUCSwitch).performClick()
        // Showing a dialog fragment commits its transaction later on the main looper, so the
        // lookup waits for settle().
        settle()
        val dialog = tipDialog(activity)!!
        val confirm = dialog.requireView().findViewById<View>(R.id.btnConfirm)
        val cancel = dialog.requireView().findViewById<View>(R.id.btnCancel)
        // A width above zero shows that each button was laid out with room to tap, not just
        // inflated.
        assertTrue(confirm.width > 0 && cancel.width > 0)
        cancel.performClick()
        settle()
        assertNull(tipDialog(activity))
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeShowsTheTabs() {
        val drawer = open(UserCenterFragment::class.java).findViewById<RecyclerView>(R.id.rvUCDrawer)
        assertEquals(View.VISIBLE, drawer.visibility)
        assertTrue(drawer.adapter!!.itemCount >= 2)
    }

    @Test
    fun keyboardStateReachesThePage() {
        val activity = open(UserCenterFragment::class.java)
        val page = activity.supportFragmentManager.fragments.filterIsInstance<UserCenterFragment>().single()
        // Both reflective reads depend on the private field names windows and listener; renaming
        // either makes getDeclaredField throw NoSuchFieldException.
        val windows = KeyboardMonitor::class.java.getDeclaredField("windows").apply { isAccessible = true }
            .get(KeyboardMonitor) as Map<*, *>
        val window = windows[activity] as KeyboardMonitorWindow
        val listener = KeyboardMonitorWindow::class.java.getDeclaredField("listener").apply { isAccessible = true }
            .get(window) as KeyboardMonitorWindow.HeightListener
        // A height of 600 must mark the keyboard as shown and a height of 0 as hidden, with no
        // real soft keyboard involved.
        listener.onHeightChanged(600, false)
        assertTrue(page.keyboardVisible)
        listener.onHeightChanged(0, false)
        assertFalse(page.keyboardVisible)
    }
}
