package com.ixriza.sdk.component.util

import android.content.Context
import com.ixriza.sdk.core.IxriZaCore

/** Strings kept in one named SharedPreferences file of the application. */
class SharedPrefUtil(private val name: String) {
    private val prefs get() = IxriZaCore.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }
}
