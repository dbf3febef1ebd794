/*
 * Turns an activity's display rotation into degrees.
 */
package com.ixriza.sdk.component.util

import android.app.Activity
import android.view.Surface

object DeviceUtil {
    /** The screen's rotation in degrees (0, 90, 180, 270). */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getScreenRotation(activity: Activity?): Int {
        // A null activity, window manager or display gives 0, as does any other rotation value.
        return when (activity?.windowManager?.defaultDisplay?.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }
}
