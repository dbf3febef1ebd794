/*
 * Remembers, per click key, when a click last passed, and refuses another of that key within 800
 * ms on the elapsed-time clock.
 */
package com.ixriza.sdk.user.base.util

import android.os.SystemClock

/** Lets one click of a kind through per interval. */
object ThrottlerFastClicksHelper {
    private const val INTERVAL_MS = 800L
    private val lastClicks = HashMap<String, Long>()

    @JvmStatic
    fun isEffectiveClick(key: String): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[key]
        // Refused clicks leave the time unchanged; e.g. clicks at 0, 500 and 900 ms pass at 0 and
        // 900.
        if (last != null && now - last < INTERVAL_MS) return false
        lastClicks[key] = now
        return true
    }
}
