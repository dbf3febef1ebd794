package com.ixriza.sdk.core.widget.activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.core.IxriZaCore

/** The SDK's activities: they tell the core about themselves and build their content in [onCreateActivity]. */
abstract class BaseActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IxriZaCore.init(this)
        onCreateActivity(savedInstanceState)
    }

    protected abstract fun onCreateActivity(savedInstanceState: Bundle?)
}
