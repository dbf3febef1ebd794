/*
 * Fetches server switches once. The first fetch posts an empty JSON body to sdk/config, and on
 * success it parses the data into a new ServerConfig that replaces the default one.
 */
package com.ixriza.sdk.core.serverconfig

import com.ixriza.sdk.component.http.IAsyncObservableGenerator
import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.core.http.SdkHttpUrlManager
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver
import com.ixriza.sdk.core.util.GsonUtil
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The switches the server sends the SDK, fetched once by [fetch]. */
class ServerConfigManager private constructor() {
    /**
     * Every switch defaults to false, which is what the SDK reads until a fetch succeeds.
     */
    class ServerConfig(var isAccountDeleteAndroid: Boolean = false)

    private interface ConfigApiService {
        @POST("sdk/config")
        fun getConfig(@Body body: RequestBody): Observable<SdkHttpResult>
    }

    var serverConfig = ServerConfig()
    private var fetched = false

    /** Asks the server for the switches, the first time only. */
    @Synchronized
    fun fetch() {
        if (fetched) return
        // The flag is set before the request, so a failed fetch is not retried; later calls return
        // at once.
        fetched = true
        IxriZaHttp.execute(object : IAsyncObservableGenerator<SdkHttpResult> {
            override fun generateObservable() =
                IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("config"), ConfigApiService::class.java)
                    .getConfig(SdkRequestBodyFactory.createRequestBodyForUC(null))
        }, object : SdkHttpResultObserver() {
            override fun onSuccess(data: String) {
                // Empty or unparsable data yields null, which keeps the previous config.
                GsonUtil.fromJsonStr(data, ServerConfig::class.java)?.let { serverConfig = it }
            }
        })
    }

    companion object {
        private val instance = ServerConfigManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
