/*
 * Shows or hides the soft keyboard for a view; either call does nothing for a null view or when
 * the input service is missing.
 */
package com.ixriza.sdk.component.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object AppUtil {
    @JvmStatic
    fun closeInputMethod(view: View?) {
        val imm = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun openInputMethod(view: View?) {
        view ?: return
        // Focus is requested first because the keyboard is shown for the focused view.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
