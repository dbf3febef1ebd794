package com.ixriza.sdk.user.base.keyboardmonitor

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.ixriza.sdk.user.ui.BaseFragment
import java.util.concurrent.CopyOnWriteArrayList

internal val editScrolls: CopyOnWriteArrayList<ScrollInfo> = CopyOnWriteArrayList()

fun EditText.registerAutoScroll(scrollView: View, lastVisibleViewOpenedKeyboard: View) {
    val scrollInfo = editScrolls.find { it.currentView == this }
    if (scrollInfo == null) {
        // 每个输入框只登记一次
        editScrolls.add(ScrollInfo(this, scrollView, lastVisibleViewOpenedKeyboard))
    }
}

fun EditText.resetByDetach(): EditText {
    editScrolls.find { this == it.currentView }?.let {
        KeyboardMonitor.reset(it.scrollView)
    }
    return this
}

fun EditText.unRegisterAutoScroll() {
    val scrollInfo = editScrolls.find { it.currentView == this }
    if (scrollInfo != null) editScrolls.remove(scrollInfo)
}

fun View.getParentView(childId: Int): View {
    var v: View = this
    if (v.findViewById<View>(childId) == null && v.parent != null) {
        v = (v.parent as View).getParentView(childId)
    }
    return v
}

/**
 * Watches the keyboard of an activity: when it opens, the page of the focused input box (registered with
 * [registerAutoScroll]) scrolls until the box's last view shows above it; when it closes, the page scrolls back.
 * The activity's visible pages are told when the keyboard opens and when it closes.
 */
object KeyboardMonitor {
    private val windows = java.util.WeakHashMap<android.app.Activity, KeyboardMonitorWindow>()

    fun injectMonitor(activity: android.app.Activity) {
        if (windows.containsKey(activity)) return
        windows[activity] = KeyboardMonitorWindow(activity).setHeightListener(object : KeyboardMonitorWindow.HeightListener {
            private var keyboardOpen = false

            override fun onHeightChanged(height: Int, byFocusChanged: Boolean) {
                if (keyboardOpen != height > 0) {
                    keyboardOpen = height > 0
                    (activity as? FragmentActivity)?.supportFragmentManager?.let { tellPages(it, keyboardOpen) }
                }
                if (height <= 0) {
                    editScrolls.forEach { reset(it.scrollView) }
                    return
                }
                val info = editScrolls.find { it.currentView.isFocused } ?: return
                val location = IntArray(2)
                info.lastVisibleViewOpenedKeyboard.getLocationOnScreen(location)
                val screenBottom = info.scrollView.rootView.height - height
                val overlap = location[1] + info.lastVisibleViewOpenedKeyboard.height - screenBottom
                if (overlap > 0) info.scrollView.scrollBy(0, overlap)
            }
        })
    }

    /** Tells each visible page, sub-pages included, whether the keyboard is open. */
    private fun tellPages(manager: FragmentManager, visible: Boolean) {
        manager.fragments.filter { it.isVisible }.forEach {
            (it as? BaseFragment)?.keyboardVisibleChanged(visible)
            tellPages(it.childFragmentManager, visible)
        }
    }

    fun reset(scrollView: View) {
        scrollView.scrollTo(0, 0)
    }
}
