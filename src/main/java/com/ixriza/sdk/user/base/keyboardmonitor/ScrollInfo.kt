/*
 * Links an input box to its scrolling view and the view kept visible.
 */
package com.ixriza.sdk.user.base.keyboardmonitor

import android.view.View

data class ScrollInfo(
    val currentView: View,
    var scrollView: View,
    val lastVisibleViewOpenedKeyboard: View
)
