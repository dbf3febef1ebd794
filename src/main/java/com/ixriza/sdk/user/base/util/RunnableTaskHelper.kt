package com.ixriza.sdk.user.base.util

import java.lang.ref.WeakReference

/** The delayed tasks of a page, so that they can be removed with the page. */
class RunnableTaskHelper {
    val runnables = ArrayList<WeakReference<Runnable>>()

    fun addRunnable(runnable: Runnable) {
        runnables.add(WeakReference(runnable))
    }
}
