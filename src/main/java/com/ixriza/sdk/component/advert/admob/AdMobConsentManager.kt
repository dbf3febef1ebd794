package com.ixriza.sdk.component.advert.admob

import android.content.Context
import com.ixriza.sdk.component.advert.base.listener.OnCheckConsentCallback
import com.ixriza.sdk.component.util.SharedPrefUtil

/**
 * The player's ad consent: unknown until set, then kept in the application's shared preferences, so it holds
 * after a restart; test mode treats an unknown one as required.
 */
class AdMobConsentManager private constructor() {
    private val prefs = SharedPrefUtil("ixriza_admob_consent")
    var testModel = false
        private set

    fun checkConsentStatus(context: Context, callback: OnCheckConsentCallback?) {
        val consentStatus = getConsentStatus()
        callback?.onConsentChecked(if (testModel && consentStatus == UNKNOWN) REQUIRED else consentStatus)
    }

    fun setConsentStatus(status: Int) {
        prefs.putString(KEY_STATUS, status.toString())
    }

    fun getConsentStatus(): Int = prefs.getString(KEY_STATUS).toIntOrNull() ?: UNKNOWN

    fun openConsentTestModel(context: Context) {
        testModel = true
    }

    companion object {
        const val UNKNOWN = 0
        const val REQUIRED = 2
        private const val KEY_STATUS = "consent_status"

        val instance by lazy { AdMobConsentManager() }
    }
}
