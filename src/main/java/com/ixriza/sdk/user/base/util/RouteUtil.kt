package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.ui.UCProxyActivity

/**
 * Opens the user pages. A route is the class name of the page's fragment; an empty or unknown route opens nothing.
 * In the SDK's own activity the page is added on top; from any other activity (the game's) UCProxyActivity is
 * started with the route.
 */
object RouteUtil {
    @JvmStatic
    fun instantiate(route: String?, bundle: Bundle? = null): Fragment? {
        if (route.isNullOrEmpty()) return null
        return try {
            (Class.forName(route).getDeclaredConstructor().newInstance() as? Fragment)?.also { it.arguments = bundle }
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun open(activity: Activity?, route: String?, bundle: Bundle? = null, addToBackStack: Boolean = true): Fragment? {
        if (activity == null || route.isNullOrEmpty()) return null
        if (activity !is UCProxyActivity) {
            activity.startActivity(
                Intent(activity, UCProxyActivity::class.java)
                    .putExtra(StringFog.decrypt(""), route)
                    .putExtra(StringFog.decrypt(""), bundle)
            )
            return null
        }
        val fragment = instantiate(route, bundle) ?: return null
        val transaction = (activity as FragmentActivity).supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, route)
        if (addToBackStack) transaction.addToBackStack(route)
        transaction.commitAllowingStateLoss()
        return fragment
    }

    /** The child page of the tag, made when the parent has none yet. */
    @JvmStatic
    fun findOrCreateSubFragmentByTag(parent: Fragment, tag: String): Fragment? =
        parent.childFragmentManager.findFragmentByTag(tag) ?: instantiate(tag)

    /** Shows the child page of the tag in the container, hiding the others (or replacing them when not [isAdd]). */
    @JvmStatic
    @JvmOverloads
    fun openSubFragment(parent: Fragment?, tag: String, containerId: Int, bundle: Bundle? = null, isAdd: Boolean = true): Fragment? {
        parent ?: return null
        val manager = parent.childFragmentManager
        if (!isAdd) return replaceSubFragment(parent, tag, containerId, bundle)
        val transaction = manager.beginTransaction()
        manager.fragments.filter { it.tag != tag }.forEach { transaction.hide(it) }
        var fragment = manager.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = instantiate(tag, bundle) ?: return null
            transaction.add(containerId, fragment, tag)
        } else {
            transaction.show(fragment)
        }
        transaction.commitAllowingStateLoss()
        return fragment
    }

    @JvmStatic
    fun replaceSubFragment(parent: Fragment, tag: String, containerId: Int, bundle: Bundle?): Fragment? {
        val fragment = instantiate(tag, bundle) ?: return null
        parent.childFragmentManager.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss()
        return fragment
    }
}
