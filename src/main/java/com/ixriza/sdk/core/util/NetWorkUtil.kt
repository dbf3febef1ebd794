/*
 * Reports whether the active network is connected; a missing service or no active network counts
 * as offline. It needs IxriZaCore.init first, because the context getter throws otherwise.
 */
package com.ixriza.sdk.core.util

import android.content.Context
import android.net.ConnectivityManager
import com.ixriza.sdk.core.IxriZaCore

object NetWorkUtil {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val cm = IxriZaCore.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return cm?.activeNetworkInfo?.isConnected == true
    }
}
