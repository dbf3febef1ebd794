package com.ixriza.sdk.user.twitter

import androidx.lifecycle.ViewModelProvider
import com.ixriza.sdk.ServerTest
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.OnUserApiCallbackListener
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.ui.LoginSwitchFragment
import com.ixriza.sdk.user.viewmodels.ThirdPartyViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

/** Twitter sign-in as a game calls TwitterManager, and as the login pages call it through ThirdPartyViewModel. */
class TwitterAccountTest : ServerTest() {
    /**
     * await idles the main thread, where the server's answers arrive, so the tests poll the size
     * of this list.
     */
    private val events = ArrayList<String>()
    private val listener = object : OnUserApiCallbackListener {
        override fun onUserLoginSuccess(loginType: Int, accountInfo: AccountInfo?, isNewSession: Boolean) {
            events.add("login " + accountInfo?.userId)
        }

        override fun onUserLoginFail(loginType: Int, errorCode: String?, errorMsg: String?) {
            events.add("login failed $loginType")
        }

        override fun onUserRegisterSuccess(loginType: Int, accountInfo: AccountInfo?, isNewSession: Boolean) {
            events.add("register " + accountInfo?.userId)
        }

        override fun onUserRegisterFail(loginType: Int, errorCode: String?, errorMsg: String?) {
            events.add("register failed $errorCode")
        }
    }

    @Before
    fun twitterSettings() {
        twitterSignsIn("alice")
    }

    @Test
    fun registerThenLogInWithTwitter() {
        val activity = open(LoginSwitchFragment::class.java)
        // The first register creates an account for alice, and the recorded user id must match the
        // one now signed in.
        TwitterManager.getInstance().registerWithTwitter(activity, listener)
        await { events.isNotEmpty() }
        val userId = AccountManager.getInstance().userId
        assertEquals("register $userId", events[0])

        TwitterManager.getInstance().registerWithTwitter(activity, listener)
        await { events.size == 2 }
        // A second register with the same Twitter user fails, and the listener records code 10002.
        assertEquals("register failed 10002", events[1])

        AccountManager.getInstance().logout()
        // After logout, the login must find the account registered above through the same Twitter
        // user, so the same user id comes back.
        TwitterManager.getInstance().loginWithTwitter(activity, listener)
        await { events.size == 3 }
        assertEquals("login $userId", events[2])
    }

    @Test
    fun signInFailsWithoutATwitterUser() {
        System.setProperty("twitter.user", "")
        TwitterManager.getInstance().loginWithTwitter(open(LoginSwitchFragment::class.java), listener)
        await { events.isNotEmpty() }
        assertEquals("login failed 5", events[0])
        assertNull(AccountManager.getInstance().loginedAccount)
    }

    @Test
    fun thirdPartyLoginAndARefusedBindShowTheServersMessage() {
        val activity = open(LoginSwitchFragment::class.java)
        val vm = ViewModelProvider(activity)[ThirdPartyViewModel::class.java]
        vm.registerWithThird(activity, "twitter")
        await { AccountManager.getInstance().loginedAccount != null }
        val twitterUser = AccountManager.getInstance().userId
        AccountManager.getInstance().logout()

        vm.loginWithThird(activity, "twitter", "page")
        // The live data turning true marks the page login as done.
        await { vm.thirdPartyOperationResultLiveData.value == true }
        assertEquals(twitterUser, AccountManager.getInstance().userId)

        // signUpByMobile leaves a new mobile account signed in. The Twitter user, already tied to
        // its own account, is then bound to that new account.
        signUpByMobile(activity)
        val failed = ArrayList<Boolean>()
        TwitterManager.getInstance().bindWithTwitter(activity, AccountManager.getInstance().userId,
            object : UserApiActionCallback() {
                override fun onFailed() {
                    failed.add(true)
                }
            })
        // The server's refusal reaches the player as this toast text.
        await { toast() == "This Twitter account is bound to another account" }
    }
}
