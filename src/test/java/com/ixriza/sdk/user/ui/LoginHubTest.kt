package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.ServerTest
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserLoginCacheManager
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The login hub and the login dialog, as the game's login types set them up. */
class LoginHubTest : ServerTest() {

    @Before
    fun twitterUser() {
        twitterSignsIn("bob")
    }

    @After
    fun passportBack() {
        LoginTypeMananger.setPassportIntegrated(true, true)
    }

    private fun tapTwitter(hub: androidx.fragment.app.FragmentActivity) {
        val list = hub.findViewById<RecyclerView>(R.id.rvThirdNoEmail)
        // A RecyclerView creates its view holders only after measure and layout. Without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // The toasts that follow in the test show that this click on row 0 starts a Twitter
        // sign-in.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test
    fun thirdPartyButtonsSignInOnceThePrivacyTermsAreAccepted() {
        // With passport off for both, the hub shows the third-party login row.
        LoginTypeMananger.setPassportIntegrated(false, false)
        val hub = open(LoginSwitchFragment::class.java)
        assertEquals(View.VISIBLE, hub.findViewById<View>(R.id.llThirdLogin).visibility)

        val privacy = ViewModelProvider(hub)[PrivacyAgreementViewModel::class.java]
        // The terms are visible but not accepted, so the tap is refused with the not-accepted
        // toast and no one is signed in.
        privacy.isPrivacyTermsLayoutVisible = true
        val box = hub.findViewById<PrivacyAgreementAcceptView>(R.id.thirdLoginPrivacyTerms)
        box.setViewModel(privacy)
        tapTwitter(hub)
        settle()
        assertEquals(hub.getString(R.string.uc_privacy_terms_not_accepted), toast())
        assertNull(AccountManager.getInstance().loginedAccount)

        // Hidden terms need no acceptance, so the tap reaches the server. The server holds no
        // account for bob and answers with a "No account" message.
        privacy.isPrivacyTermsLayoutVisible = false
        box.setViewModel(privacy)
        tapTwitter(hub)
        settle()
        assertTrue(toast(), toast()!!.contains("No account"))
    }

    @Test
    fun pickingASavedAccountSelectsIt() {
        signUpByMobile(open(LoginSwitchMobileFragment::class.java))
        val activity = open(LoginDialogMobileFragment::class.java)
        val box = activity.findViewById<AreaMobileInputView>(R.id.llArea)
        // onUserPicked is private and is reached by reflection. It gets the single cached user
        // that the mobile sign-up left.
        AreaMobileInputView::class.java.getDeclaredMethod("onUserPicked", UserListInfo::class.java)
            .apply { isAccessible = true }.invoke(box, UserLoginCacheManager.getUsers().single())
        val page = activity.supportFragmentManager.fragments.filterIsInstance<LoginDialogMobileFragment>().single()
        val selected = LoginDialogMobileFragment::class.java.getDeclaredField("currentSelectedUser")
            .apply { isAccessible = true }.get(page) as UserListInfo?
        assertEquals("2025550199", selected?.name)
        assertEquals("2025550199", box.mobile)
    }

    @Test
    fun loginDialogHostsTheFormOfTheLoginType() {
        val email = open(LoginDialogFragment::class.java)
        assertTrue(email.supportFragmentManager.fragments.single().childFragmentManager.fragments.single() is LoginDialogEmailFragment)
        // The default settings give the email form, and (false, true) gives the mobile form.
        LoginTypeMananger.setPassportIntegrated(false, true)
        val mobile = open(LoginDialogFragment::class.java)
        assertTrue(mobile.supportFragmentManager.fragments.single().childFragmentManager.fragments.single() is LoginDialogMobileFragment)
    }

    @Test
    fun theHubOpenedWithoutAPageStartsOnTheInputPage() {
        val activity = open(LoginSwitchFragment::class.java)
        // The hub is opened a second time by RouteUtil with an empty Bundle, and its back arrow is
        // gone.
        val hub = RouteUtil.open(activity, LoginSwitchFragment::class.java.name, Bundle())!!
        settle()
        assertEquals(View.GONE, hub.requireView().findViewById<View>(R.id.ivBack).visibility)
    }
}
