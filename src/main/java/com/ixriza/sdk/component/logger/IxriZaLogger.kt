package com.ixriza.sdk.component.logger

import android.util.Log

/** The SDK's log of errors and events; written to the Android log. */
object IxriZaLogger {
    private const val TAG = "IxriZaLogger"

    @JvmStatic
    fun logError(throwable: Throwable?) {
        Log.e(TAG, Log.getStackTraceString(throwable))
    }

    @JvmStatic
    fun logInfo(event: String?, data: Map<String, *>?) {
        Log.i(TAG, "$event $data")
    }

    @JvmStatic
    fun logFatal(throwable: Throwable?, data: Map<String, *>?, event: String?, message: String?) {
        Log.e(TAG, "$event $message $data", throwable)
    }
}
