/*
 * Measures the soft keyboard's height with an invisible popup: zero width, full height, resized
 * with the input method. Each layout of its view, and each focus change to or from an EditText,
 * reports heightMax minus the current visible-frame bottom to the listener. setHeightListener
 * attaches both observers and shows the popup; removeListener detaches them and dismisses it.
 */
package com.ixriza.sdk.user.base.keyboardmonitor

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import java.lang.ref.WeakReference

class KeyboardMonitorWindow(activity: Activity) : PopupWindow(activity),
    ViewTreeObserver.OnGlobalLayoutListener,
    ViewTreeObserver.OnGlobalFocusChangeListener {

    interface HeightListener {
        fun onHeightChanged(height: Int, byFocusChanged: Boolean)
    }

    private var listener: HeightListener? = null

    private val rootView: View = View(activity)

    private val mActivity: WeakReference<Activity> = WeakReference(activity)

    /**
     * Largest visible-frame bottom seen so far. It only grows, so it stands for the bottom with
     * the keyboard closed.
     */
    private var heightMax = 0

    init {
        contentView = rootView
        setBackgroundDrawable(ColorDrawable(0))
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        softInputMode =
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        // With ADJUST_RESIZE, this lets the keyboard shrink the popup, which moves the bottom of
        // the visible frame.
        inputMethodMode = INPUT_METHOD_NEEDED
    }

    private fun show() {
        if (!isShowing) {
            // 已显示则无需处理
            mActivity.get()?.window?.decorView?.run {
                // Posting delays the showing until the decor view has processed its pending work.
                post { showAtLocation(this, Gravity.NO_GRAVITY, 0, 0) }
            }
        }
    }

    fun removeListener() {
        listener = null
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        mActivity.get()?.window?.decorView?.viewTreeObserver?.removeOnGlobalFocusChangeListener(
            this
        )
        dismiss()
    }

    fun setHeightListener(listener: HeightListener): KeyboardMonitorWindow {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        mActivity.get()?.window?.decorView?.viewTreeObserver?.addOnGlobalFocusChangeListener(this)
        this.listener = listener
        show()
        return this
    }

    override fun onGlobalLayout() {
        notifyKeyboardHeightChanged(false)
    }

    private fun notifyKeyboardHeightChanged(byFocusChanged: Boolean) {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        if (r.bottom > heightMax) heightMax = r.bottom
        // Example: heightMax 2000 and bottom 1200 give 800. With the keyboard closed, bottom
        // equals heightMax, giving 0.
        val keyboardHeight = heightMax - r.bottom
        listener?.onHeightChanged(
            keyboardHeight,
            byFocusChanged
        )
    }

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        if (oldFocus is EditText || newFocus is EditText)
            notifyKeyboardHeightChanged(true)
    }
}
