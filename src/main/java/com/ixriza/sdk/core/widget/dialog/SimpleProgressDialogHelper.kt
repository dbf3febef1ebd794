/*
 * Shows one non-cancelable progress dialog at a time and dismisses it.
 */
package com.ixriza.sdk.core.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/** A plain waiting dialog. */
class SimpleProgressDialogHelper {
    private var dialog: Dialog? = null

    fun show(activity: Activity?) {
        // With a null or finishing activity, or a dialog already showing, show does nothing, so
        // repeated calls don't stack dialogs.
        if (activity == null || activity.isFinishing || dialog?.isShowing == true) return
        dialog = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}
