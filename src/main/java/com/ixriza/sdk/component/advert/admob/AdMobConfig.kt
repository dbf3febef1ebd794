/*
 * Holds AdMob settings read from a config map. Test device ids are applied before MobileAds
 * initializes, and volume and mute after it, so the two apply methods belong on either side of
 * initialization.
 */
package com.ixriza.sdk.component.advert.admob

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

/** The game's AdMob settings: test devices before initialize, volume and mute after it. */
class AdMobConfig {
    var testDeviceIds: List<String> = emptyList()
    var appVolume: Float? = null
    var appMuted: Boolean? = null

    fun initConfig(adConfig: Map<String?, Any?>?) {
        // A key is read only when its value has the expected type, so a missing or mistyped entry
        // keeps the earlier value, and a null map changes nothing.
        adConfig ?: return
        (adConfig["testDeviceIds"] as? List<*>)?.let { ids -> testDeviceIds = ids.map { it.toString() } }
        (adConfig["appVolume"] as? Number)?.let { appVolume = it.toFloat() }
        (adConfig["appMuted"] as? Boolean)?.let { appMuted = it }
    }

    fun setConfigBeforeInit() {
        if (testDeviceIds.isNotEmpty()) {
            MobileAds.setRequestConfiguration(RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build())
        }
    }

    fun setConfigAfterInit() {
        appVolume?.let { MobileAds.setAppVolume(it) }
        appMuted?.let { MobileAds.setAppMuted(it) }
    }
}
