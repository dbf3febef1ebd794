/*
 * Drives MobileViewModel through the pages that share it, taking the model from each opened
 * activity. Most tests sign up with signUpByMobile first, and some log out right after, so each
 * following request starts from a known account. Results are read from AccountManager, from the
 * model's LiveData, from the issued code through mobileCode(), or from the toast.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.ixriza.sdk.ServerTest
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.ui.BindMobileStepOneFragment
import com.ixriza.sdk.user.ui.LoginSwitchMobileFragment
import com.ixriza.sdk.user.ui.ResetMobilePwdFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Mobile login, bind and reset, through the MobileViewModel that the pages share in their activity. The check
 * page opens the sign-in page by a hidden route, so each step is driven as its page calls it.
 */
class MobileAccountTest : ServerTest() {
    /**
     * Ten digits with no separators. The refusal test varies it with a dash and with letters to
     * hit the format rule.
     */
    private val number = "2025550199"

    private fun viewModel(activity: FragmentActivity) = ViewModelProvider(activity)[MobileViewModel::class.java]

    @Test
    fun registerThenLogInWithAreaCode() {
        val activity = open(LoginSwitchMobileFragment::class.java)
        val vm = viewModel(activity)
        signUpByMobile(activity)
        // The user id is kept before logging out so the later login can be shown to reach the same
        // account.
        val userId = AccountManager.getInstance().userId
        AccountManager.getInstance().logout()

        vm.checkMobile(activity, "1", number, "US", null)
        await { vm.accountCheckLiveData.value != null }
        assertTrue(vm.accountCheckLiveData.value!!.passportcreated)

        vm.login(activity, true, "1", number, null, "abc123", "page")
        await { AccountManager.getInstance().loginedAccount != null }
        assertEquals(userId, AccountManager.getInstance().userId)
    }

    @Test
    fun wrongPasswordAndBadNumbersAreRefused() {
        val activity = open(LoginSwitchMobileFragment::class.java)
        val vm = viewModel(activity)
        signUpByMobile(activity)
        AccountManager.getInstance().logout()

        vm.login(activity, true, "1", number, null, "wrong1", "page")
        // Waits for the wrong-password text; the account must then still be signed out.
        await { toast() == "Wrong password" }
        assertNull(AccountManager.getInstance().loginedAccount)

        for (bad in listOf("202-555-0199", "20255501ab")) {
            vm.sendVerifyCodeForRegister(activity, bad, "1", "US", null, null)
            // Uses settle() rather than await, since the expected outcome is that no code is
            // issued and nothing arrives.
            settle()
            assertNull(mobileCode(bad))
            assertEquals(activity.getString(com.ixriza.sdk.user.base.R.string.sdk_mobile_format_invalid_message), toast())
        }
    }

    @Test
    fun wrongVerifyCodeRegistersNothing() {
        val activity = open(LoginSwitchMobileFragment::class.java)
        val vm = viewModel(activity)
        vm.sendVerifyCodeForRegister(activity, number, "1", "US", null, null)
        await { mobileCode(number) != null }
        // Picks a code that cannot equal the issued one: if the issued code is 000000 the test
        // sends 111111, otherwise it sends 000000.
        val wrong = if (mobileCode(number) == "000000") "111111" else "000000"
        vm.registerWithMobile(activity, "1", number, "US", "abc123", wrong, "page")
        await { toast() == "Wrong verification code" }
        assertNull(AccountManager.getInstance().loginedAccount)
    }

    @Test
    fun bindMobileToTheSignedInAccount() {
        val activity = open(BindMobileStepOneFragment::class.java)
        val vm = viewModel(activity)
        signUpByMobile(activity)
        val userId = AccountManager.getInstance().userId

        // Binds a second number under area code 82. The asserts below need the user id unchanged
        // and the stored area code equal to 82.
        vm.sendVerifyCodeForBind(activity, "1012345678", "82", "KR", null, null)
        await { mobileCode("1012345678") != null }
        vm.bindWithMobile(activity, "82", "1012345678", "KR", "abc123", mobileCode("1012345678"), false, "page")
        await { AccountManager.getInstance().loginedAccount?.mobile == "1012345678" }
        assertEquals(userId, AccountManager.getInstance().userId)
        assertEquals("82", AccountManager.getInstance().loginedAccount?.areaCode)
    }

    @Test
    fun resetPasswordByMobileCode() {
        val activity = open(ResetMobilePwdFragment::class.java)
        val vm = viewModel(activity)
        signUpByMobile(activity)
        AccountManager.getInstance().logout()

        vm.sendVerifyCodeForReset(activity, true, number, "1", "US", null, null)
        await { mobileCode(number) != null }
        vm.resetMobilePassword(activity, true, number, number, "1", mobileCode(number), null, "new456", "new456")
        // No result of the reset is read. The login below with new456 succeeding is what shows the
        // password changed.
        settle()

        vm.login(activity, true, "1", number, null, "new456", "page")
        await { AccountManager.getInstance().loginedAccount != null }
    }
}
