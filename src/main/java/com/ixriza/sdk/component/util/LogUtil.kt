/*
 * Writes error and debug messages under one tag; a null message is logged as "".
 */
package com.ixriza.sdk.component.util

import android.util.Log

object LogUtil {
    private const val TAG = "IxriZaSDK"

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg ?: "")
    }

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, msg ?: "")
    }
}
