/*
 * Supplies the network step of the base repository. It asks AdMob's RewardedAd for one ad of the
 * unit and turns the outcome into the shared callback.
 */
package com.ixriza.sdk.component.advert.admob

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.ixriza.sdk.component.advert.base.BaseAdvertRepository
import com.ixriza.sdk.component.advert.base.listener.OnAdLoadResultCallback
import com.ixriza.sdk.component.advert.base.model.ADRewardedAd

/** Rewarded ads loaded from AdMob. */
internal class AdMobRewardAdRepository : BaseAdvertRepository() {
    override fun loadAd(context: Context, adUnitID: String, callback: OnAdLoadResultCallback) {
        RewardedAd.load(context, adUnitID, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                // Wraps the AdMob ad together with its unit id, so the base repository can store
                // it under that unit and match it again in removeAd.
                callback.onAdLoaded(ADRewardedAd(adUnitID, ad))
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // AdMob's numeric error code and message are passed on unchanged.
                callback.onAdLoadFailed(adUnitID, error.code, error.message)
            }
        })
    }
}
