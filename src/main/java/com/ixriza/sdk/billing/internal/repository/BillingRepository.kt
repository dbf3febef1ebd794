package com.ixriza.sdk.billing.internal.repository

import android.content.Context
import android.text.TextUtils

/** The PayInfo JSON of each game order, kept until the store reports its purchase. */
class BillingRepository(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("ixriza_billing", Context.MODE_PRIVATE)

    fun saveSync(gameOrderSn: String?, payInfoJson: String?) {
        if (TextUtils.isEmpty(gameOrderSn)) return
        prefs.edit().putString(gameOrderSn, payInfoJson).commit()
    }

    fun querySync(gameOrderSn: String?): String? {
        if (TextUtils.isEmpty(gameOrderSn)) return null
        return prefs.getString(gameOrderSn, null)
    }
}
