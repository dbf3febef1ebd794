/*
 * Shows short or long toasts from text or from a string resource; every variant ends in showToast.
 */
package com.ixriza.sdk.component.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    @JvmStatic
    fun showToast(context: Context?, text: String?, duration: Int) {
        // A null context or empty text shows nothing, so a resource id with a null context also
        // does nothing.
        if (context == null || text.isNullOrEmpty()) return
        Toast.makeText(context, text, duration).show()
    }

    @JvmStatic
    fun showToastShort(context: Context?, text: String?) = showToast(context, text, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showToastShort(context: Context?, resId: Int) = showToastShort(context, context?.getString(resId))

    @JvmStatic
    fun showToastLong(context: Context?, text: String?) = showToast(context, text, Toast.LENGTH_LONG)

    @JvmStatic
    fun showToastLong(context: Context?, resId: Int) = showToastLong(context, context?.getString(resId))
}
