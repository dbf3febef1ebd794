package com.ixriza.sdk.component.advert.admob

import android.content.Context

/** A sub-module (e.g. a mediation adapter) that AdMobManager starts and mutes with itself. */
interface IAdMobModuleInstance {
    fun initModule(context: Context, config: Map<String?, Any?>?)
    fun setAppMuted(muted: Boolean)
}
