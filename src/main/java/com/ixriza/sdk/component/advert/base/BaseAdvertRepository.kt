/*
 * Caches at most one loaded ad per unit id. preloadAds registers units and a listener, and
 * startPreload loads each registered unit. loadWithAdUnitID returns a cached ad, or else asks the
 * subclass's loadAd for one; while context is null it fails with code -1. isReady hands out the
 * cached ad tagged for a placement, and removeAd drops it.
 */
package com.ixriza.sdk.component.advert.base

import android.content.Context
import com.ixriza.sdk.component.advert.base.listener.OnAdLoadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnAdPreloadResultCallback
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo

/** Keeps one loaded ad per ad unit: preloads the units it is given, hands a loaded ad out once. */
abstract class BaseAdvertRepository {
    var context: Context? = null
    /**
     * Because this is a LinkedHashSet, a unit given twice is kept once, and startPreload loads
     * units in the order they were first given.
     */
    private val preloadUnits = LinkedHashSet<String>()
    private var preloadCallback: OnAdPreloadResultCallback? = null
    protected val loadedAds = HashMap<String, ADRewardedAd>()

    /** Loads one ad of the unit from the ad network. */
    protected abstract fun loadAd(context: Context, adUnitID: String, callback: OnAdLoadResultCallback)

    fun preloadAds(adPreloadInfos: List<AdPreloadInfo>, callback: OnAdPreloadResultCallback?) {
        // Units accumulate across calls, but each call replaces the listener for all of them.
        adPreloadInfos.forEach { preloadUnits.add(it.adUnitID) }
        preloadCallback = callback
    }

    fun startPreload() {
        preloadUnits.forEach { preloadWithUnitID(it) }
    }

    fun preloadWithUnitID(adUnitID: String) {
        loadWithAdUnitID(adUnitID, null)
    }

    fun loadWithAdUnitID(adUnitID: String, callback: OnAdLoadResultCallback?) {
        // A cached ad is returned without any request, so a loaded unit is never reloaded or
        // replaced here.
        loadedAds[adUnitID]?.let {
            callback?.onAdLoaded(it)
            return
        }
        val ctx = context ?: run {
            callback?.onAdLoadFailed(adUnitID, -1, "not initialized")
            return
        }
        loadAd(ctx, adUnitID, object : OnAdLoadResultCallback {
            override fun onAdLoaded(ad: ADRewardedAd) {
                loadedAds[adUnitID] = ad
                // Only registered units notify the preload listener; other units report only to
                // the caller's callback.
                if (adUnitID in preloadUnits) preloadCallback?.onPreloadResult(adUnitID, true)
                callback?.onAdLoaded(ad)
            }

            override fun onAdLoadFailed(adUnitID: String, errorCode: Int, errorMsg: String?) {
                if (adUnitID in preloadUnits) preloadCallback?.onPreloadResult(adUnitID, false)
                callback?.onAdLoadFailed(adUnitID, errorCode, errorMsg)
            }
        })
    }

    fun isReady(adUnitID: String, placementId: String, uuid: String): ADRewardedAd? {
        return loadedAds[adUnitID]?.also {
            it.placementId = placementId
            it.uuid = uuid
        }
    }

    fun hasLoadedAd(adUnitID: String): Boolean = loadedAds.containsKey(adUnitID)

    fun removeAd(adRewardedAd: ADRewardedAd) {
        // The ad is removed only if the cached ad is this same object, so a stale ad cannot evict
        // a newer one of the same unit.
        if (loadedAds[adRewardedAd.adUnitID] === adRewardedAd) loadedAds.remove(adRewardedAd.adUnitID)
    }
}
