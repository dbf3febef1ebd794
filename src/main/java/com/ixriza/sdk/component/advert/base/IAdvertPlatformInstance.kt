/*
 * One ad network as the SDK drives it: initialization from separate mediation and ad config maps,
 * preloading and loading ads by unit id, and readiness checks that tag an ad with a placement and
 * uuid. It also covers the consent status, test devices, volume and mute. advertPlatform names the
 * network, and the init callback gets a success flag and a map of integer status codes.
 */
package com.ixriza.sdk.component.advert.base

import android.content.Context
import com.ixriza.sdk.component.advert.base.listener.OnAdLoadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnAdPreloadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnCheckConsentCallback
import com.ixriza.sdk.component.advert.base.listener.OnInitCompleteCallback
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo

/** One ad network as the game drives it. */
interface IAdvertPlatformInstance {
    val advertPlatform: String
    fun init(context: Context, mediationConfig: Map<String?, Any?>?, adConfig: Map<String?, Any?>?, initCallback: OnInitCompleteCallback?)
    fun preLoadAds(adPreloadInfos: List<AdPreloadInfo>, preloadCallback: OnAdPreloadResultCallback?)
    fun startPreload()
    fun loadWithAdUnitID(adUnitID: String, callback: OnAdLoadResultCallback?)
    fun isReady(adUnitID: String, placementId: String, uuid: String): ADRewardedAd?
    fun getPlacementId(): String
    fun hasLoadedAd(adUnitID: String): Boolean
    fun checkConsent(context: Context, callback: OnCheckConsentCallback?)
    fun setConsentStatus(status: Int)
    fun getConsentStatus(): Int
    fun setTestDeviceIdentifiers(testDeviceIds: List<String>)
    fun openConsentTestModel(context: Context)
    fun setAppVolume(volume: Float)
    fun setAppMuted(muted: Boolean)
}
