/*
 * Signs up by mobile, or in with Twitter, and then drives SecurityPasswordViewModel from the
 * opened page's activity. Outcomes are read from SecurityPwdManager's enabled flag or from
 * LiveData values gathered by record(). This lets a test ask whether any results, or how many,
 * were successes or marked input disabled.
 */
package com.ixriza.sdk.user.viewmodels

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixriza.sdk.ServerTest
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.ui.CloseSecurityPwdFragment
import com.ixriza.sdk.user.ui.ModifySecurityPwdFragment
import com.ixriza.sdk.user.ui.VerifySecurityPwdFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Security password: set, modify, verify, close and the lock, through SecurityPasswordViewModel as the pages call it. */
class SecurityPasswordTest : ServerTest() {
    private val manager = SecurityPwdManager.getInstance()

    @Test
    fun setModifyVerifyAndClose() {
        val activity = open(ModifySecurityPwdFragment::class.java)
        signUpByMobile(activity)
        val vm = ViewModelProvider(activity)[SecurityPasswordViewModel::class.java]
        vm.setSecurityPwd(activity, "123456", "123456")
        await { manager.isUserEnableSecurityPwd() }

        // The modify is not checked on its own; the verify below succeeding with 654321 is what
        // shows the new password took.
        vm.modifySecurityPwd(activity, "123456", "654321", "654321")
        settle()
        val verify = record(vm.securityVerifyPwdLiveData)
        vm.verifySecurityPwd(activity, "654321", "source")
        await { verify.any { it?.isSuccess == true } }
        assertTrue(verify.any { it?.hideSoftInput == true && !it.isDisabled })

        val close = open(CloseSecurityPwdFragment::class.java)
        ViewModelProvider(close)[SecurityPasswordViewModel::class.java].closeSecurityPwd(close, "654321")
        await { !manager.isUserEnableSecurityPwd() }
    }

    @Test
    fun rulesWrongPasswordsAndTheLock() {
        val activity = open(VerifySecurityPwdFragment::class.java)
        signUpByMobile(activity)
        val vm = ViewModelProvider(activity)[SecurityPasswordViewModel::class.java]
        val set = record(vm.securitySetPwdLiveData)
        // Sends five digits, then two entries that differ in the last digit. Neither may post a
        // result or turn the password on.
        vm.setSecurityPwd(activity, "12345", "12345")
        vm.setSecurityPwd(activity, "123456", "123457")
        settle()
        assertTrue(set.isEmpty())
        assertFalse(manager.isUserEnableSecurityPwd())

        vm.setSecurityPwd(activity, "123456", "123456")
        await { manager.isUserEnableSecurityPwd() }
        val verify = record(vm.securityVerifyPwdLiveData)
        // Four wrong tries, each waiting for its own toast. ShadowToast.reset clears the last
        // toast so the next await cannot pass on a stale one.
        for (i in 1..4) {
            vm.verifySecurityPwd(activity, "000000", "source")
            await { toast() == "Wrong security password" }
            org.robolectric.shadows.ShadowToast.reset()
        }
        assertFalse(verify.any { it?.isDisabled == true })
        // The fifth wrong try is the one expected to disable input, so the lock falls on the fifth
        // miss and not on the fourth.
        vm.verifySecurityPwd(activity, "000000", "source")
        await { verify.any { it?.isDisabled == true } }
        assertFalse(verify.any { it?.isSuccess == true })

        // Even the right password after the lock gives a second disabled result and no success.
        vm.verifySecurityPwd(activity, "123456", "source")
        await { verify.count { it?.isDisabled == true } == 2 }
        assertEquals(0, verify.count { it?.isSuccess == true })
    }

    @Test
    fun theResetLinkStaysHiddenForATwitterOnlyAccount() {
        twitterSignsIn("carol")
        val activity = open(ModifySecurityPwdFragment::class.java)
        ViewModelProvider(activity)[ThirdPartyViewModel::class.java].registerWithThird(activity, "twitter")
        await { AccountManager.getInstance().loginedAccount != null }
        val page = open(ModifySecurityPwdFragment::class.java)
        val newPassword = page.findViewById<EmailPasswordView>(R.id.llNewPwd).editText
        // Focus is given and then taken away, so the link is checked after the page handles a
        // focus change, not only in its first state.
        newPassword.requestFocus()
        newPassword.clearFocus()
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvResetSecurityPwd).visibility)
    }
}
