/*
 * Gets the user API service for the base URL kept under "user", through the shared HTTP component.
 */
package com.ixriza.sdk.user.base.http

import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.core.http.SdkHttpUrlManager

object UserBaseApiServiceFactory {
    @JvmStatic
    fun getUserBaseApiService(): UserBaseApiService =
        IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("user"), UserBaseApiService::class.java)
}
