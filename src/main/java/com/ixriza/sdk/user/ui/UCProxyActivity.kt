/*
 * Hosts user-center screens in a bare activity. On creation it opens the route and bundle carried
 * in the launch intent, then watches its fragment manager and finishes once no shown BaseFragment
 * is left. Activity results are passed by reflection to a handler method looked up by name, and
 * any failure is only printed.
 */
package com.ixriza.sdk.user.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixriza.sdk.core.widget.activity.BaseActivity
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.RouteUtil

internal class UCProxyActivity : BaseActivity() {

    private val fragmentLifecycleCallback: FragmentManager.FragmentLifecycleCallbacks =
        object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                super.onFragmentDestroyed(fm, f)
                // A hidden BaseFragment counts as closed, and fragments of any other type never
                // keep the activity open.
                val list =
                    supportFragmentManager.fragments.filter {
                        !it.isHidden && (it is BaseFragment)
                    }

                // Close the proxy once no visible user-center fragment remains
                if (list.isEmpty()) {
                    this@UCProxyActivity.finish()
                }
            }
        }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // A missing route extra becomes an empty string, while the bundle may stay null and is
        // passed on as is.
        val route = intent.getStringExtra(StringFog.decrypt("")) ?: ""
        val bundle = intent.getBundleExtra(StringFog.decrypt(""))
        RouteUtil.open(this, route, bundle, false)
        // Registered after the route opens, and the false flag limits callbacks to this manager's
        // direct fragments, not nested ones.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallback, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            val ffaClass = Class.forName(StringFog.decrypt(""))
            val fixOnActivityResultMethod = ffaClass.getMethod(
                StringFog.decrypt(""),
                Int::class.java,
                Int::class.java,
                Intent::class.java
            )
            // The class object is passed as receiver. Any Throwable, such as a missing class or
            // method, is printed and swallowed, so a failed lookup never propagates out of
            // onActivityResult.
            fixOnActivityResultMethod.invoke(ffaClass, requestCode, resultCode, data)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }
}
