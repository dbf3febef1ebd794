/*
 * Each test opens the page that calls EmailViewModel, takes the model from that activity's
 * ViewModelProvider, makes one request and waits on a LiveData value or a toast text. After most
 * refusals AccountManager is read to show that nobody was signed in and no email was bound.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModelProvider
import com.ixriza.sdk.ServerTest
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.ui.BindEmailStepTwoFragment
import com.ixriza.sdk.user.ui.LoginSwitchEmailRegisterFragment
import com.ixriza.sdk.user.ui.LoginSwitchEmailSignInFragment
import com.ixriza.sdk.user.ui.LoginSwitchMobileFragment
import com.ixriza.sdk.user.ui.VerifyEmailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Email register, login, bind and verify through EmailViewModel as the pages call it. The email pages take their
 * input boxes from parent pages opened by hidden routes, and the email requests are built with hidden keys that
 * collapse into one, so the server refuses them: the tests follow each request to the refusal the player sees.
 */
class EmailAccountTest : ServerTest() {

    @Test
    fun verifyCodeIsSentAndRegisterAndLoginReachTheServer() {
        val activity = open(LoginSwitchEmailRegisterFragment::class.java)
        val vm = ViewModelProvider(activity)[EmailViewModel::class.java]
        vm.sendVerifyCodeForReg(activity, "ann@example.com")
        // Waits for the send to report before server.lastCode() reads the code stored for the
        // address.
        await { vm.emailSendVerifyCodeLiveData.value == 2 }
        vm.registerWithEmail(activity, "ann@example.com", "abc123", server.lastCode("ann@example.com"), "page")
        await { vm.emailOperationResultLiveData.value != null && toast() == "account missing" }
        assertNull(AccountManager.getInstance().loginedAccount)

        val signIn = open(LoginSwitchEmailSignInFragment::class.java)
        val loginVm = ViewModelProvider(signIn)[EmailViewModel::class.java]
        loginVm.login(signIn, "ann@example.com", "abc123", "page")
        await { loginVm.loginResultLiveData.value == 3 }
        assertNull(AccountManager.getInstance().loginedAccount)
    }

    @Test
    fun emailAndPasswordRulesStopTheRequest() {
        val activity = open(LoginSwitchEmailRegisterFragment::class.java)
        val vm = ViewModelProvider(activity)[EmailViewModel::class.java]
        // The empty string is among the bad inputs, so an empty box is stopped by the rule too.
        // Each input must both return false and show the format message.
        for (bad in listOf("ann", "ann@", "")) {
            org.junit.Assert.assertFalse(vm.checkEmailRule(activity, bad))
            assertEquals(activity.getString(R.string.sdk_email_format_invalid_message), toast())
        }
        // The email is valid here, but "abcdef" has letters only, while "abc123" passes elsewhere
        // in these tests, so the password rule is what stops the call.
        vm.registerWithEmail(activity, "ann@example.com", "abcdef", "123456", "page")
        settle()
        assertEquals(activity.getString(R.string.sdk_password_rule_message), toast())
        // An unset result shows the rule stopped the call before any result was posted.
        assertNull(vm.emailOperationResultLiveData.value)
    }

    @Test
    fun bindEmailToTheSignedInAccountIsRefusedAsCollapsed() {
        signUpByMobile(open(LoginSwitchMobileFragment::class.java))
        val activity = open(BindEmailStepTwoFragment::class.java)
        val vm = ViewModelProvider(activity)[EmailViewModel::class.java]
        vm.bindWithEmail(activity, "ann@example.com", "abc123", "123456", false, "page")
        await { toast() == "No such account" }
        assertNull(AccountManager.getInstance().loginedAccount?.email)
    }

    @Test
    fun verifyEmailOfAnotherAccountShowsTheRefusal() {
        signUpByMobile(open(LoginSwitchMobileFragment::class.java))
        val activity = open(VerifyEmailFragment::class.java)
        val vm = ViewModelProvider(activity)[EmailViewModel::class.java]
        val results = record(vm.emailVerifyLiveData)
        vm.verifyEmail(activity, "someone@example.com")
        await { toast() == "No such email on this account" }
        // Drops null entries, skips results equal to 1 and requires the first other result to be
        // 4. first throws if every recorded result was 1.
        assertEquals(4, results.mapNotNull { it?.result }.first { it != 1 })
    }
}
