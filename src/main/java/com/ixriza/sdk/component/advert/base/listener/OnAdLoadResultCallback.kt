/*
 * Outcome of loading one ad unit: either the ad, or the unit id with an error code and message.
 */
package com.ixriza.sdk.component.advert.base.listener

import com.ixriza.sdk.component.advert.base.model.ADRewardedAd

interface OnAdLoadResultCallback {
    fun onAdLoaded(ad: ADRewardedAd)
    fun onAdLoadFailed(adUnitID: String, errorCode: Int, errorMsg: String?)
}
