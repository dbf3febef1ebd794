/*
 * Reports whether ad initialization succeeded, with integer statuses by name.
 */
package com.ixriza.sdk.component.advert.base.listener

interface OnInitCompleteCallback {
    fun onInitComplete(success: Boolean, adapterStatus: Map<String, Int>)
}
