package com.ixriza.sdk.user.base.keyboardmonitor

import android.view.View
import android.widget.EditText
import com.ixriza.sdk.user.base.StringFog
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
        v = (v.parent ?: throw NullPointerException(StringFog.decrypt(""))) as View
        v = v.getParentView(childId)
    }
    return v
}
