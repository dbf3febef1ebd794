/*
 * Singleton that connects the Google Mobile Ads SDK to the advertising platform interface. init
 * hands the context to the rewarded-ad repository, applies config around MobileAds.initialize and
 * initializes registered sub-modules. Ad loading, preloading and readiness checks all go to that
 * one repository, and consent calls go to AdMobConsentManager. The init callback fires later from
 * the SDK's completion listener with per-adapter readiness, after an init report is sent.
 * Sub-modules must be registered before init to be initialized, and they also receive mute
 * changes.
 */
package com.ixriza.sdk.component.advert.admob

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.AdapterStatus
import com.ixriza.sdk.component.advert.base.BaseAdvertRepository
import com.ixriza.sdk.component.advert.base.IAdvertPlatformInstance
import com.ixriza.sdk.component.advert.base.listener.OnAdLoadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnAdPreloadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnCheckConsentCallback
import com.ixriza.sdk.component.advert.base.listener.OnInitCompleteCallback
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo
import com.ixriza.sdk.component.advert.base.util.AdvertPlatform

class AdMobManager private constructor() : IAdvertPlatformInstance {

    var adMobConfig = AdMobConfig()
    /**
     * Holds the placement last passed to isReady; getPlacementId returns it.
     */
    internal var placementId = ""

    /**
     * Kept in registration order; init and setAppMuted walk it.
     */
    private val moduleInstanceList = arrayListOf<IAdMobModuleInstance>()
    private val rewardAdRepository: BaseAdvertRepository = AdMobRewardAdRepository()

    companion object {
        // Created eagerly when the companion loads, so every caller shares one manager and its
        // state.
        private val manager = AdMobManager()

        @JvmStatic
        val instance: AdMobManager
            get() = manager
    }

    override val advertPlatform: String
        get() = AdvertPlatform.AdMob.platformName

    override fun init(
        context: Context,
        mediationConfig: Map<String?, Any?>?,
        adConfig: Map<String?, Any?>?,
        initCallback: OnInitCompleteCallback?
    ) {
        rewardAdRepository.context = context
        adMobConfig.initConfig(adConfig)
        adMobConfig.setConfigBeforeInit()
        // The listener runs when the SDK finishes initializing, not before the following lines.
        MobileAds.initialize(context) { initializationStatus ->
            val adapterStatusMap = initializationStatus?.adapterStatusMap
            val initStatusMap = LinkedHashMap<String, Int>()
            val errorMsgMap = LinkedHashMap<String, String>()
            var initSuccess = false
            // With a null or empty adapter map, initSuccess stays false and both maps stay empty,
            // but the report and callback still run.
            if (!adapterStatusMap.isNullOrEmpty()) {
                for ((adapterClass, status) in adapterStatusMap) {
                    if (!initSuccess && status.initializationState == AdapterStatus.State.READY) {  //有一个初始化成功就认为初始化成功
                        initSuccess = true
                    }
                    // Example: adapters A READY and B NOT_READY give initSuccess true and
                    // initStatusMap {A=1, B=0}.
                    initStatusMap[adapterClass] = if (status.initializationState == AdapterStatus.State.READY) {
                        1
                    } else {
                        0
                    }
                    // Every adapter gets an entry, ready or not; this message map, not
                    // initStatusMap, is what gets reported.
                    errorMsgMap[adapterClass] = "state = ${status.initializationState}; ${status.description}"
                }
            }
            //上报初始化埋点
            reportInitES(context, errorMsgMap)
            initCallback?.onInitComplete(initSuccess, initStatusMap)
        }
        // Runs right after initialization is started, so it may run before the completion listener
        // above.
        adMobConfig.setConfigAfterInit()
        // Modules registered after this call are not initialized by it.
        initAdMobSubModule(context, mediationConfig)
    }

    override fun preLoadAds(adPreloadInfos: List<AdPreloadInfo>, preloadCallback: OnAdPreloadResultCallback?) {
        rewardAdRepository.preloadAds(adPreloadInfos, preloadCallback)
    }

    override fun startPreload() {
        rewardAdRepository.startPreload()
    }

    override fun loadWithAdUnitID(adUnitID: String, callback: OnAdLoadResultCallback?) {
        rewardAdRepository.loadWithAdUnitID(adUnitID, callback)
    }

    override fun isReady(adUnitID: String, placementId: String, uuid: String): ADRewardedAd? {
        // The placement is recorded even when no ad is ready.
        this.placementId = placementId
        // A returned ad is removed from the repository and a new preload is started for the same
        // unit.
        return rewardAdRepository.isReady(adUnitID, placementId, uuid)?.also {
            removeAd(it)
            preloadWithUnitID(adUnitID)
        }
    }

    override fun getPlacementId(): String {
        return placementId
    }

    override fun hasLoadedAd(adUnitID: String): Boolean {
        return rewardAdRepository.hasLoadedAd(adUnitID)
    }

    override fun checkConsent(context: Context, callback: OnCheckConsentCallback?) {
        AdMobConsentManager.instance.checkConsentStatus(context, callback)
    }

    override fun setConsentStatus(status: Int) {
        AdMobConsentManager.instance.setConsentStatus(status)
    }

    override fun getConsentStatus(): Int {
        return AdMobConsentManager.instance.getConsentStatus()
    }

    override fun setTestDeviceIdentifiers(testDeviceIds: List<String>) {
        // Built from a fresh builder, so the configuration passed sets only the test device ids.
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build())
    }

    override fun openConsentTestModel(context: Context) {
        AdMobConsentManager.instance.openConsentTestModel(context)
    }

    override fun setAppVolume(volume: Float) {
        MobileAds.setAppVolume(volume)
    }

    override fun setAppMuted(muted: Boolean) {
        MobileAds.setAppMuted(muted)
        // The mute state goes to the SDK and to each registered sub-module.
        moduleInstanceList.forEach { it.setAppMuted(muted) }
    }

    fun registerModuleInstance(instance: IAdMobModuleInstance) {
        moduleInstanceList.add(instance)
    }

    fun getRegisteredModuleInstance(): List<IAdMobModuleInstance> {
        // Returns a copy, so callers cannot change the registered list.
        return moduleInstanceList.toList()
    }

    private fun reportInitES(context: Context, initStatusMap: Map<String, Any>) {
        //获取 AdMob APPLICATION_ID
        val applicationId = try {
            // Any exception, such as an unknown package or absent metadata, yields ""; a missing
            // key yields null instead.
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.gms.ads.APPLICATION_ID")
        } catch (e: Exception) {
            ""
        }
        AdMobReportES.reportAdInit(applicationId, initStatusMap)
    }

    internal fun preloadWithUnitID(adUnitID: String) {
        rewardAdRepository.preloadWithUnitID(adUnitID)
    }

    internal fun removeAd(adRewardedAd: ADRewardedAd) {
        rewardAdRepository.removeAd(adRewardedAd)
    }

    private fun initAdMobSubModule(context: Context, config: Map<String?, Any?>?) {
        moduleInstanceList.forEach { moduleInstance ->
            moduleInstance.initModule(context, config)
        }
    }

}
