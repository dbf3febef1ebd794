package com.ixriza.sdk.user.hikitsugi

import android.view.View
import android.widget.EditText
import com.ixriza.sdk.ServerTest
import com.ixriza.sdk.user.base.OnUserApiCallbackListener
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserCallbackManager
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import androidx.lifecycle.ViewModelProvider
import com.ixriza.sdk.user.hikitsugi.ui.HikitsugiLoginFragment
import com.ixriza.sdk.user.hikitsugi.viewmodel.HikitsugiViewModel
import com.ixriza.sdk.user.ui.UCCommonTipDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Account transfer. Its requests are built with hidden keys, which collapse into one, so the server refuses them:
 * these tests follow each path to that refusal and what the game and the player are told.
 */
class HikitsugiTest : ServerTest() {
    private val failures = ArrayList<String>()

    @After
    fun noListener() {
        UserCallbackManager.getInstance().onUserCallbackListener = null
        com.ixriza.sdk.user.base.AccountManager.getInstance().saveV3LoginBusinessError(false)
    }

    @Test
    fun loginRegistersAndAFailureStopsTheNextTry() {
        UserCallbackManager.getInstance().onUserCallbackListener = object : OnUserApiCallbackListener {
            override fun onHikitsugiLoginFailed(errorCode: Int, errorMsg: String?) {
                failures.add("$errorCode $errorMsg")
            }
        }
        HikitsugiManager.login(null)
        assertEquals("${HikitsugiManager.INVALID_PARAMS} Login failed.", failures.single())

        val activity = open(HikitsugiLoginFragment::class.java)
        HikitsugiManager.login(activity)
        await { failures.size == 2 }
        assertEquals("${HikitsugiManager.BUSINESS_ERROR} device id missing[10001]", failures[1])

        HikitsugiManager.login(activity)
        assertEquals(HikitsugiManager.BUSINESS_ERROR.toString(), failures[2].substringBefore(' '))
    }

    @Test
    fun transferPageChecksThePasswordAndShowsTheServersAnswer() {
        val activity = open(HikitsugiLoginFragment::class.java)
        activity.findViewById<EditText>(R.id.etCode).setText("0123456789")
        // the password rule is hidden, so every password fails it here
        activity.findViewById<EmailPasswordView>(R.id.llPwd).setPassword("Abcd1234")
        activity.findViewById<View>(R.id.btnConfirm).performClick()
        settle()
        assertEquals(activity.getString(R.string.sdk_uc_hikisugi_password_out_of_range_message), toast())
        assertTrue(activity.supportFragmentManager.fragments.none { it is UCCommonTipDialog })

        // the confirm dialog's answer, as the page hands it to its view model
        ViewModelProvider(activity)[HikitsugiViewModel::class.java].manuallyLogin("0123456789", "Abcd1234")
        await { toast() == "No account for this transfer code" }
    }
}
