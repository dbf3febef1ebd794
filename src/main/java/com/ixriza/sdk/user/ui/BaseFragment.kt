/*
 * mRootView holds the inflated layout from creation until onDestroyView clears it, so helpers that
 * use it do nothing while no view exists. The end of the enter transition is reported whether or
 * not an animation is supplied, so subclasses can rely on onAnimationEnd after the page appears.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.ixriza.sdk.user.base.util.RouteUtil

/**
 * Root of the SDK's fragments: inflates [layoutId], runs [setup] once the view exists and hands
 * the end of the enter animation to [onAnimationEnd].
 */
abstract class BaseFragment : Fragment() {

    var mRootView: View? = null

    var keyboardVisible = false

    /** Told when the keyboard opens or closes. */
    open fun keyboardVisibleChanged(visible: Boolean) {
        keyboardVisible = visible
    }

    @LayoutRes
    abstract fun layoutId(): Int

    abstract fun setup()

    open fun onAnimationEnd(animation: Animation?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(layoutId(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup()
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val animation = super.onCreateAnimation(transit, enter, nextAnim)
        if (enter) {
            if (animation == null) {
                // Without an animation there is no end event, so one is sent on the next frame;
                // isAdded guards against a fragment removed before the post runs.
                view?.post { if (isAdded) onAnimationEnd(null) }
            } else {
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}
                    override fun onAnimationRepeat(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        this@BaseFragment.onAnimationEnd(animation)
                    }
                })
            }
        }
        return animation
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so a fragment kept on the back stack doesn't hold its destroyed
        // view.
        mRootView = null
    }

    fun openFragment(route: String, bundle: Bundle? = null): Fragment? = RouteUtil.open(activity, route, bundle)
}
