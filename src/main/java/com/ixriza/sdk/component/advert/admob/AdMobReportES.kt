/*
 * Logs the AdMob initialization result as an "admobInit" info event; a missing app id is sent as
 * "".
 */
package com.ixriza.sdk.component.advert.admob

import com.ixriza.sdk.component.logger.IxriZaLogger

/** Reports of the AdMob module. */
internal object AdMobReportES {
    fun reportAdInit(appId: String?, initStatus: Map<String, Any>) {
        IxriZaLogger.logInfo("admobInit", mapOf("appId" to (appId ?: ""), "status" to initStatus))
    }
}
