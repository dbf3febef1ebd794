package com.ixriza.sdk.user.ui

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.R

/** Asks how to reset a password: [callback] gets 0 for the first way (mobile), 1 for the second (email). */
internal object UCResetPwdSelectorFragment {

    fun show(
        activity: FragmentActivity,
        cancelable: Boolean,
        firstRes: Int = R.string.sdk_uc_resetPwd_from_mobile,
        secondRes: Int = R.string.sdk_uc_resetPwd_from_email,
        bundle: Bundle? = null,
        callback: (Int) -> Unit
    ) {
        AlertDialog.Builder(activity)
            .setItems(arrayOf(activity.getString(firstRes), activity.getString(secondRes))) { _, which -> callback(which) }
            .setCancelable(cancelable)
            .setNegativeButton(R.string.sdk_cancel_button, null)
            .show()
    }
}
