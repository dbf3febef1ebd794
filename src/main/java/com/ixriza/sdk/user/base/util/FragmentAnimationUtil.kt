/*
 * Supplies slide animations for fragment transactions. In portrait, a tagged page slides up from
 * below when it opens and slides back down when it closes, over 250 ms. Landscape, untagged
 * fragments and every other transit or direction get null. isAddTransitAnimation also excludes
 * fragments nested in another fragment.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/** Pages slide up when they open and down when they close, in portrait. */
object FragmentAnimationUtil {
    private const val DURATION_MS = 250L

    @JvmStatic
    fun isAddTransitAnimation(activity: Activity, tag: String?, fragment: Fragment): Boolean =
        !activity.isLandscape() && !tag.isNullOrEmpty() && fragment.parentFragment == null

    @JvmStatic
    fun createVerticalTransitAnimation(activity: Activity, tag: String?, transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (activity.isLandscape() || tag.isNullOrEmpty()) return null
        val animation = when {
            transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter -> slide(1f, 0f)
            transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter -> slide(0f, 1f)
            else -> return null
        }
        animation.duration = DURATION_MS
        return animation
    }

    /**
     * Offsets are fractions of the view's own height: 1f puts it one full height below its place,
     * and 0f at its place.
     */
    private fun slide(fromY: Float, toY: Float) = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY
    )
}
