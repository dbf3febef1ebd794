package com.ixriza.sdk

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.ui.UCProxyActivity
import com.ixriza.sdk.user.viewmodels.MobileViewModel
import com.ixriza.stub.server.AccountServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Base64

/** Tests against the account server replacement, started on this machine for each test; no one signed in. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    protected lateinit var server: AccountServer

    @Before
    fun startServer() {
        server = newServer()
        IxriZaCore.init(RuntimeEnvironment.getApplication())
        AccountManager.getInstance().logout()
        // each test's clock starts anew: forget the clicks of the tests before
        (ThrottlerFastClicksHelper::class.java.getDeclaredField("lastClicks").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
    }

    /**
     * A new, empty account server. All tests use one port, since the SDK builds some of its services once with
     * the address of the server.
     */
    protected fun newServer(): AccountServer {
        val server = AccountServer()
        server.start("127.0.0.1", System.getProperty("ixriza.server.port", "0").toInt())
        System.setProperty("ixriza.server.port", server.port().toString())
        return server
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Opens a page in UCProxyActivity with its route, as the host does. */
    protected fun open(route: Class<out Fragment>): FragmentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), UCProxyActivity::class.java)
        intent.putExtra(StringFog.decrypt(""), route.name)
        val activity = Robolectric.buildActivity(UCProxyActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Runs the main thread until the condition holds (answers of the server arrive there). */
    protected fun await(condition: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    /** Lets the requests in flight finish. */
    protected fun settle() {
        for (i in 0 until 15) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The game's Twitter app is set, and the Twitter Kit stand-in signs this user in. */
    protected fun twitterSignsIn(user: String) {
        System.setProperty("twitter.app.id", "app")
        System.setProperty("twitter.app.secret", "secret")
        System.setProperty("twitter.user", user)
    }

    /** Every value the LiveData takes from now on. */
    protected fun <T> record(live: LiveData<T>): List<T?> {
        val values = ArrayList<T?>()
        live.observeForever { values.add(it) }
        return values
    }

    /** Signs up a mobile account (+1) as the mobile pages do, with password abc123; it is then signed in. */
    protected fun signUpByMobile(activity: FragmentActivity, mobile: String = "2025550199") {
        val vm = ViewModelProvider(activity)[MobileViewModel::class.java]
        vm.sendVerifyCodeForRegister(activity, mobile, "1", "US", null, null)
        await { mobileCode(mobile) != null }
        vm.registerWithMobile(activity, "1", mobile, "US", "abc123", mobileCode(mobile), "page")
        await { AccountManager.getInstance().loginedAccount?.mobile == mobile }
    }

    /** The verify code the server printed for a mobile number (it travels Base64-encoded). */
    protected fun mobileCode(mobile: String): String? = server.lastCode(Base64.getEncoder().encodeToString(mobile.toByteArray()))
}
