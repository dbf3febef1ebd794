package com.ixriza.sdk.component.advert.admob

import android.content.Context
import com.ixriza.sdk.component.advert.base.listener.OnCheckConsentCallback

/** The player's ad consent: unknown until set, kept for the session; test mode treats it as required. */
class AdMobConsentManager private constructor() {
    private var consentStatus = UNKNOWN
    var testModel = false
        private set

    fun checkConsentStatus(context: Context, callback: OnCheckConsentCallback?) {
        callback?.onConsentChecked(if (testModel && consentStatus == UNKNOWN) REQUIRED else consentStatus)
    }

    fun setConsentStatus(status: Int) {
        consentStatus = status
    }

    fun getConsentStatus(): Int = consentStatus

    fun openConsentTestModel(context: Context) {
        testModel = true
    }

    companion object {
        const val UNKNOWN = 0
        const val REQUIRED = 2

        val instance by lazy { AdMobConsentManager() }
    }
}
