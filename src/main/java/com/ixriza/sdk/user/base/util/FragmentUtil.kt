/*
 * Extension functions on Fragment and DialogFragment that run FragmentManager transactions, toggle
 * the soft keyboard and system bar flags, end autofill sessions and post delayed work on a
 * fragment's root view. Closing and revealing fragments work as a pair: finish removes a fragment,
 * pops the back stack and gives focus to the fragment listed just before it, while
 * showPreviousFromBackStack and showFromBackStackByTag unhide the fragment underneath. Many calls
 * wrap their work in try/catch, so a detached fragment prints or drops the exception instead of
 * throwing. postDelayed records each runnable in a RunnableTaskHelper so removeCallbacks and
 * removeCallback can later cancel it on the same root view.
 */
package com.ixriza.sdk.user.base.util

import android.os.Build
import android.util.Log
import android.view.View
import android.view.autofill.AutofillManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.util.NetWorkUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.ui.BaseUCFragment

fun Fragment.finish() {
    try {
        if (this is BaseUCFragment) {
            // The finished flag makes repeated calls on a BaseUCFragment return here, so a second
            // call cannot pop a second back stack entry.
            if (this.finished) {
                return
            }
            this.finished = true
        }

        val manager: FragmentManager = requireFragmentManager()
        // always pop current
        val transaction = manager.beginTransaction()
        // The close transition is set only when FragmentAnimationUtil reports that this fragment,
        // by tag, uses transit animation.
        if (FragmentAnimationUtil.isAddTransitAnimation(
                requireActivity(),
                this.tag, this
            )
        ) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        }
        transaction.remove(this).commit()
        // The removal and the pop both run asynchronously, queued in this order after the current
        // work.
        manager.popBackStack()
    } catch (e: Exception) {
        e.printStackTrace()
    }


    // This is a separate try block, so focus is still handed on even if the closing step threw.
    try {
        val manager = requireFragmentManager()
        val fragmentList = manager.fragments
        if (!fragmentList.isNullOrEmpty()) {
            // Because the commit above has not run yet, this fragment is normally still listed;
            // scanning from the end finds it by tag, and the entry before it gets focus. Example:
            // fragments [A, B, C] with this being C gives i = 2, preIndex = 1, so B requests root
            // view focus.
            for (i in fragmentList.size - 1 downTo 0) {
                if (fragmentList[i].tag == this.tag) {
                    val preIndex = i - 1
                    if (preIndex >= 0) {
                        val preFragment = fragmentList[preIndex]
                        if (preFragment is BaseUCFragment) {
                            preFragment.requestRootViewFocus()
                            return
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Fragment.hide() {
    try {
        val manager: FragmentManager = requireFragmentManager()
        manager.beginTransaction().hide(this).commit()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Fragment.showPreviousFromBackStack(
    showPreviousFragmentTag: String? = null,
    isDialogStyle: Boolean = false
) {
    try {
        // In landscape a named tag is shown directly, and dialog style leaves whatever is
        // underneath as it is.
        if (isLandscape()) {
            if (!showPreviousFragmentTag.isNullOrEmpty()) {
                showFromBackStackByTag(
                    showPreviousFragmentTag
                )
                return
            }

            if (isDialogStyle) {
                //this is a dialog style, so not show previous
                return
            }
        }

        // A top-level fragment uses the activity's manager, and a nested one uses the manager that
        // holds it.
        val manager = if (this.parentFragment == null) {
            requireActivity().supportFragmentManager
        } else {
            this.requireFragmentManager()
        }

        if (manager.backStackEntryCount < 2) {
            // not need to show previous
            return
        }

        val lastBackStackEntry =
            manager.getBackStackEntryAt(manager.backStackEntryCount - 1)
        val lastBackStackEntryName = lastBackStackEntry.name
        // This only acts when back stack entries are named after fragment tags. Example: entries
        // [login, verify] with this.tag "verify" looks up "login" and shows it if hidden.
        if (lastBackStackEntryName != null && lastBackStackEntryName == this.tag) {
            //get last last back entry
            val lastLastBackStackEntry =
                manager.getBackStackEntryAt(manager.backStackEntryCount - 2)

            val lastLastBackStackEntryTag = lastLastBackStackEntry.name

            if (lastLastBackStackEntryTag.isNullOrEmpty()) {
                return
            }
            val lastLastBackStackEntryFragment =
                manager.findFragmentByTag(lastLastBackStackEntryTag)
            // A fragment that is already visible is left alone, so no empty show transaction is
            // committed.
            if (lastLastBackStackEntryFragment != null && lastLastBackStackEntryFragment.isHidden) {
                manager.beginTransaction().show(lastLastBackStackEntryFragment).commit()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Fragment.showFromBackStackByTag(fragmentTag: String) {
    try {
        val manager = requireActivity().supportFragmentManager
        // look in the activity's manager first, then in this fragment's manager
        val fragment = manager.findFragmentByTag(fragmentTag)
        // The fragment must be both added and hidden; otherwise the lookup falls through to the
        // manager that holds this fragment, which is the same manager for a top-level fragment.
        if (fragment != null && fragment.isAdded && fragment.isHidden) {
            requireActivity().supportFragmentManager.beginTransaction().show(fragment).commit()
            return
        }
        val subManager = this.requireFragmentManager()
        val subFragment = subManager.findFragmentByTag(fragmentTag)
        if (subFragment != null && subFragment.isAdded && subFragment.isHidden) {
            subManager.beginTransaction().show(subFragment).commit()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Fragment.closeInput() {
    try {
        // The decor view is used so the keyboard closes for whichever view in the window has
        // focus; any error is dropped silently.
        if (activity?.window != null) {
            AppUtil.closeInputMethod(requireActivity().window.decorView)
        }
    } catch (e: Exception) {
    }
}

fun Fragment.openInput(view: View?) {
    try {
        if (view != null || activity?.window != null) {
            AppUtil.openInputMethod(view)
        }
    } catch (e: Exception) {
    }
}

fun Fragment.restartInput(view: View?) {
    try {
        if (view == null) {
            return
        }
        // The as? cast leaves imm null when the lookup returns anything but an InputMethodManager,
        // and the restart is then skipped.
        val imm = activity?.getSystemService(StringFog.decrypt("")) as? InputMethodManager
        imm?.restartInput(view)
    } catch (e: Exception) {

    }
}

@Suppress("DEPRECATION")
fun Fragment.hideNavigation() {
    try {
        // requireActivity throws once the fragment is detached, so this check keeps that case
        // quiet.
        if (!isAdded) {
            return
        }
        // These flags lay content out behind both bars and hide them in sticky immersive mode,
        // where a swipe shows the bars only briefly.
        requireActivity().window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Fragment.showNavigation() {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireActivity().findViewById<View>(android.R.id.navigationBarBackground)
                ?.apply {
                    visibility = View.VISIBLE
                }
        }
        // HIDE_NAVIGATION and IMMERSIVE_STICKY are dropped so the navigation bar returns, while
        // FULLSCREEN keeps the status bar hidden; the same flags go on the fragment's root view.
        requireActivity().window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        this.view?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN

    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun <T : View> Fragment.findView(id: Int): T? {
    // The result is null when there is no root view or no view with this id.
    return this.view?.findViewById<View>(id) as? T
}

fun Fragment.isNetworkConnected(): Boolean {
    // The no-signal toast is shown here, so callers only need to return on false.
    if (!NetWorkUtil.isConnected()) {
        ToastUtil.showToastShort(
            requireActivity(),
            getStringById(R.string.sdk_hint_no_signal)
        )
        return false
    }
    return true
}

/**
 * All shows and hides go into one transaction so they apply together; a missing show tag aborts
 * before anything is hidden, and missing hide tags are skipped.
 */
fun Fragment.showSubFragmentAndHideOthersByTag(showTag: String, vararg hideTag: String) {
    val showFragment = childFragmentManager.findFragmentByTag(showTag)
    if (showFragment == null) {
        return
    }
    val fragmentTransaction = childFragmentManager.beginTransaction()
    fragmentTransaction.show(showFragment)
    hideTag.forEach {
        val fragment = childFragmentManager.findFragmentByTag(it)
        if (fragment != null) {
            fragmentTransaction.hide(fragment)
        }
    }
    fragmentTransaction.commit()
}

fun Fragment.hideFragmentsByTag(vararg hideTag: String) {
    // An empty hideTag list still commits an empty transaction.
    val fragmentTransaction = childFragmentManager.beginTransaction()
    hideTag.forEach {
        val fragment = childFragmentManager.findFragmentByTag(it)
        if (fragment != null) {
            fragmentTransaction.hide(fragment)
        }
    }
    fragmentTransaction.commit()
}

fun Fragment.isAddedFragmentByTag(tag: String): Boolean {
    // This searches the manager that holds this fragment, so it finds siblings, not child
    // fragments.
    val fragment = requireFragmentManager().findFragmentByTag(tag)
    return fragment != null && fragment.isAdded
}

// 显示保存密码的弹框
fun Fragment.showSaveAutofillDialog() {
    // AutofillManager exists only from API 26; commit ends the autofill context so the service can
    // offer to save the entered values.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            val autofillManager = activity?.getSystemService(AutofillManager::class.java)
            if (autofillManager != null && autofillManager.isEnabled) {
                autofillManager.commit()
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }
}

// 取消记住密码
fun Fragment.cancelSaveAutofillDialog() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
            val autofillManager = activity?.getSystemService(AutofillManager::class.java)
            if (autofillManager != null && autofillManager.isEnabled) {
                // cancel ends the context and discards the entered values, so no save prompt
                // follows.
                autofillManager.cancel()
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }
}

fun DialogFragment.fullScreen() {
    try {
        dialog?.window?.decorView?.let {
            it.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Fragment.postDelayed(delayMillis:Long, actionCallback: () -> Unit, helper: RunnableTaskHelper? = null): Runnable {
    // The activity check skips the callback when the fragment is detached before the delay ends.
    val runnable = object : Runnable {
        override fun run() {
            if (activity != null) {
                actionCallback.invoke()
            }
        }
    }
    // The helper records the runnable even when the view is null and nothing is posted; the
    // returned runnable is what removeCallback expects.
    helper?.addRunnable(runnable)
    view?.postDelayed(runnable, delayMillis)
    return runnable
}

fun Fragment.removeCallbacks(helper: RunnableTaskHelper) {
    view?.let { rootView ->
        helper.runnables.forEach {
            // Entries whose get() is null are skipped.
            val runnable = it.get() ?: return@forEach
            rootView.removeCallbacks(runnable)
        }
        // The list is cleared only when a root view exists; with no view the entries stay.
        helper.runnables.clear()
    }
}

fun Fragment.removeCallback(helper: RunnableTaskHelper, callback: Runnable) {
    view?.let { rootView ->
        val removedCallbacks = helper.runnables.filter {
            if (it.get() == callback) {
                rootView.removeCallbacks(callback)
                true
            } else {
                false
            }
        }
        helper.runnables.removeAll(removedCallbacks)
    }
}
