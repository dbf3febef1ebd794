/*
 * Provides a random UUID for this install, created on first read and kept in shared preferences.
 */
package com.ixriza.sdk.identifier

import android.content.Context
import java.util.UUID

/** This install's device id, made once and kept. */
class IxriZaIdentifier private constructor(private val context: Context) {
    val sdId: String?
        get() {
            val prefs = context.getSharedPreferences("ixriza_identifier", Context.MODE_PRIVATE)
            // Later reads return the stored value, so the id stays the same until the app's data
            // is cleared.
            return prefs.getString("sdid", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("sdid", it).apply()
            }
        }

    companion object {
        @Volatile
        private var instance: IxriZaIdentifier? = null

        @JvmStatic
        fun getInstance(context: Context): IxriZaIdentifier =
            instance ?: synchronized(this) {
                // Double-checked locking on the @Volatile field; only the application context is
                // kept, so no activity is held.
                instance ?: IxriZaIdentifier(context.applicationContext).also { instance = it }
            }
    }
}
