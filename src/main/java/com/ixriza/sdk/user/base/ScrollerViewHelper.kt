package com.ixriza.sdk.user.base

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Rect
import android.view.View

/** Scrolls a page so that what the player types into stays above the keyboard. */
object ScrollerViewHelper {
    private const val DURATION_MS = 200L

    /** How far the root must scroll for [lastVisibleView] to show above the keyboard; null when it can't tell. */
    @JvmStatic
    fun computeOpenedKeyboardScrollY(activity: Activity, rootView: View?, lastVisibleView: View?): Int? {
        if (rootView == null || lastVisibleView == null) return null
        val visible = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(visible)
        val location = IntArray(2)
        lastVisibleView.getLocationOnScreen(location)
        val bottom = location[1] + lastVisibleView.height
        return (bottom - visible.bottom).coerceAtLeast(0)
    }

    private var scrollAnimator: ValueAnimator? = null

    /** Scrolling goes on [scrollView]; null stops the running scroll. */
    @JvmStatic
    fun setScrollView(scrollView: View?) {
        if (scrollView == null) scrollAnimator?.cancel()
    }

    @JvmStatic
    fun startScrollByY(scrollView: View, dy: Int, endCallback: (() -> Unit)? = null) {
        scrollAnimator = ValueAnimator.ofInt(scrollView.scrollY, dy).apply {
            duration = DURATION_MS
            addUpdateListener { scrollView.scrollTo(scrollView.scrollX, it.animatedValue as Int) }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    endCallback?.invoke()
                }
            })
            start()
        }
    }
}
