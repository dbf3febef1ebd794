/*
 * Calls performClick on each finger lift and consumes every touch event, so the view's own touch
 * handling is skipped.
 */
package com.ixriza.sdk.user.ui

import android.view.MotionEvent
import android.view.View

internal object PerformClickTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            v.performClick()
        }
        return true
    }
}
