package com.ixriza.sdk.user.ui

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.R

/** A message with one confirm button; [onConfirm] runs once the player closes it. */
internal object UCCommonHintDialog {

    fun show(message: String, cancelable: Boolean, activity: FragmentActivity, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(R.string.sdk_confirm_button) { _, _ -> onConfirm() }
            .setOnCancelListener { onConfirm() }
            .show()
    }
}
