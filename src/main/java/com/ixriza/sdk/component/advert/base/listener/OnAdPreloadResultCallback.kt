/*
 * Tells whether a preloaded ad unit loaded (true) or failed.
 */
package com.ixriza.sdk.component.advert.base.listener

interface OnAdPreloadResultCallback {
    fun onPreloadResult(adUnitID: String, success: Boolean)
}
