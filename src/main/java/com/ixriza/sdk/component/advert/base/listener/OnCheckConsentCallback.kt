/*
 * Delivers the player's ad consent status as an integer code.
 */
package com.ixriza.sdk.component.advert.base.listener

interface OnCheckConsentCallback {
    fun onConsentChecked(consentStatus: Int)
}
