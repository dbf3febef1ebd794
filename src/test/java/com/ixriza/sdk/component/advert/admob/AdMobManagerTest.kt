package com.ixriza.sdk.component.advert.admob

import android.content.Context
import android.os.Looper
import com.ixriza.sdk.component.advert.base.BaseAdvertRepository
import com.ixriza.sdk.component.advert.base.listener.OnAdLoadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnAdPreloadResultCallback
import com.ixriza.sdk.component.advert.base.listener.OnCheckConsentCallback
import com.ixriza.sdk.component.advert.base.listener.OnInitCompleteCallback
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd
import com.ixriza.sdk.component.advert.base.model.AdPreloadInfo
import com.ixriza.sdk.core.IxriZaCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** AdMob as a game drives it: init with its sub-modules, preload and load, hand-outs, consent, mute. */
@RunWith(RobolectricTestRunner::class)
class AdMobManagerTest {
    /**
     * manager is a shared singleton, so registered modules and loaded ads can carry over from one
     * test to the next.
     */
    private val manager = AdMobManager.instance
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        IxriZaCore.init(context)
    }

    @Test
    fun initStartsAndMutesTheSubModulesAndAnUnfilledPreloadIsNotReady() {
        val module = object : IAdMobModuleInstance {
            var started = false
            var muted = false
            override fun initModule(context: Context, config: Map<String?, Any?>?) {
                started = true
            }

            override fun setAppMuted(muted: Boolean) {
                this.muted = muted
            }
        }
        // The module is registered before init, and the asserts below show that init called its
        // initModule and that setAppMuted passes the flag on.
        manager.registerModuleInstance(module)
        var initDone = false
        manager.init(context, null, null, object : OnInitCompleteCallback {
            override fun onInitComplete(success: Boolean, adapterStatus: Map<String, Int>) {
                initDone = true
            }
        })
        // The init callback and the module start are checked only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(initDone && module.started)
        manager.setAppMuted(true)
        assertTrue(module.muted)

        val preloads = ArrayList<Pair<String, Boolean>>()
        manager.preLoadAds(listOf(AdPreloadInfo("unit-1")), object : OnAdPreloadResultCallback {
            override fun onPreloadResult(adUnitID: String, success: Boolean) {
                preloads.add(adUnitID to success)
            }
        })
        manager.startPreload()
        shadowOf(Looper.getMainLooper()).idle()
        // The single preload reports unit-1 with false, and both hasLoadedAd and isReady agree
        // that nothing is held for that unit.
        assertEquals(listOf("unit-1" to false), preloads)
        assertFalse(manager.hasLoadedAd("unit-1"))
        assertNull(manager.isReady("unit-1", "place", "uuid"))
    }

    /** A loader that fills while it is told to, in place of the ad network. */
    private class FillingRepository : BaseAdvertRepository() {
        /**
         * fill decides on each call whether the loader reports a rewarded ad or failure code 3.
         * loads counts every call, so the test can see reloads.
         */
        var fill = true
        var loads = 0
        override fun loadAd(context: Context, adUnitID: String, callback: OnAdLoadResultCallback) {
            loads++
            if (fill) callback.onAdLoaded(ADRewardedAd(adUnitID, Any())) else callback.onAdLoadFailed(adUnitID, 3, "no fill")
        }
    }

    @Test
    fun aReadyAdIsHandedOutOnceAndItsUnitLoadedAgain() {
        // The private field is replaced for this test and put back in finally, because the
        // singleton outlives the test.
        val field = AdMobManager::class.java.getDeclaredField("rewardAdRepository").apply { isAccessible = true }
        val original = field.get(manager)
        val repository = FillingRepository().apply { context = this@AdMobManagerTest.context }
        field.set(manager, repository)
        try {
            var loaded: ADRewardedAd? = null
            manager.loadWithAdUnitID("unit-2", object : OnAdLoadResultCallback {
                override fun onAdLoaded(ad: ADRewardedAd) {
                    loaded = ad
                }

                override fun onAdLoadFailed(adUnitID: String, errorCode: Int, errorMsg: String?) {}
            })
            // With fill off, the reload that isReady starts will fail and leave the unit empty.
            repository.fill = false
            val ad = manager.isReady("unit-2", "place", "uuid")
            assertSame(loaded, ad)
            assertEquals("place", ad!!.placementId)
            // loads is 2: one call from loadWithAdUnitID and one from the reload started when
            // isReady handed the ad out.
            assertEquals(2, repository.loads)
            // The ad has already been handed out and its reload failed, so asking again gives
            // null.
            assertNull(manager.isReady("unit-2", "place", "uuid"))

            repository.fill = true
            manager.preloadWithUnitID("unit-2")
            // With fill on, preloadWithUnitID fills the unit within this call, so it is ready at
            // once.
            assertNotNull(manager.isReady("unit-2", "place", "uuid"))
        } finally {
            field.set(manager, original)
        }
    }

    @Test
    fun consentStatusSurvivesARestartAndTestModeAsksForIt() {
        // Each newInstance stands for a fresh start of the app, so whatever the second instance
        // reads must come from state outside the instance.
        val restart = AdMobConsentManager::class.java.getDeclaredConstructor().apply { isAccessible = true }
        val fresh = restart.newInstance()
        val answers = ArrayList<Int>()
        val callback = object : OnCheckConsentCallback {
            override fun onConsentChecked(consentStatus: Int) {
                answers.add(consentStatus)
            }
        }
        fresh.openConsentTestModel(context)
        fresh.checkConsentStatus(context, callback)
        fresh.setConsentStatus(1)
        restart.newInstance().checkConsentStatus(context, callback)
        // In test mode the first check answers REQUIRED, and after setConsentStatus(1) a new
        // instance answers 1.
        assertEquals(listOf(AdMobConsentManager.REQUIRED, 1), answers)
    }
}
