package com.ixriza.sdk.component.advert.base.model

/** A loaded rewarded ad of one ad unit, handed to the game for one placement. */
class ADRewardedAd(val adUnitID: String, val ad: Any?) {
    var placementId: String = ""
    var uuid: String = ""
}
