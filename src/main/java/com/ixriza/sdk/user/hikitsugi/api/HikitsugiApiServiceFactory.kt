/*
 * Supplies HikitsugiApiService from IxriZaHttp, bound to the base URL that SdkHttpUrlManager
 * returns for a decrypted key.
 */
package com.ixriza.sdk.user.hikitsugi.api

import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.core.http.SdkHttpUrlManager
import com.ixriza.sdk.user.hikitsugi.StringFog

object HikitsugiApiServiceFactory {

    internal fun getHikitsugiApiService(): HikitsugiApiService {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(StringFog.decrypt("")), HikitsugiApiService::class.java)
    }

}
