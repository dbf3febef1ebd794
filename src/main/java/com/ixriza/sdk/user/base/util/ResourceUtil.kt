/*
 * Helpers that read strings, view ids, orientation, screen width and the window's autofill mode
 * from a context, fragment or activity. The fragment forms go through the fragment's nullable
 * context, so once it has none they give an empty string or false instead of throwing.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.View
import androidx.fragment.app.Fragment

/**
 * A null context gives "" rather than an exception; both fragment forms lean on this.
 */
fun getStringById(context: Context?, resId: Int): String = context?.getString(resId) ?: ""

fun getStringById(fragment: Fragment, resId: Int): String = getStringById(fragment.context, resId)

/**
 * A different JVM name is needed because this extension compiles to the same static signature as
 * the Context? overload above.
 */
@JvmName("getStringByIdOfContext")
fun Context.getStringById(resId: Int): String = getString(resId)

@JvmName("getStringByIdOfFragment")
fun Fragment.getStringById(resId: Int): String = getStringById(context, resId)

/** The id of a view by its resource name in this application. */
fun Context.getWidgetId(name: String): Int = resources.getIdentifier(name, "id", packageName)

fun Context.isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Fragment.isLandscape(): Boolean = context?.isLandscape() == true

@Suppress("DEPRECATION")
@JvmName("getScreenWidthOfActivity")
fun Activity.getScreenWidth(): Int {
    val metrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(metrics)
    return metrics.widthPixels
}

fun getScreenWidth(activity: Activity): Int = activity.getScreenWidth()

fun getDefaultImportantForAutofill(activity: Activity): Int = activity.window.decorView.importantForAutofill

fun Activity.setImportantForAutofillNo(mode: Int?) {
    // A null mode falls back to IMPORTANT_FOR_AUTOFILL_AUTO instead of keeping the current value.
    window.decorView.importantForAutofill = mode ?: View.IMPORTANT_FOR_AUTOFILL_AUTO
}
