package com.ixriza.sdk.component.advert.base.model

/** An ad unit to keep loaded. */
data class AdPreloadInfo(val adUnitID: String)
