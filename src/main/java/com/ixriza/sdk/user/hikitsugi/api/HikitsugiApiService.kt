/*
 * Retrofit declarations of the account-transfer requests: each posts a caller-built body to a path
 * relative to the service's base URL and emits the server's SdkHttpResult as an RxJava Observable,
 * the type HikitsugiHandler takes.
 */
package com.ixriza.sdk.user.hikitsugi.api

import com.ixriza.sdk.core.http.model.SdkHttpResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The account server's account-transfer (hikitsugi) requests. */
interface HikitsugiApiService {
    @POST("hikitsugi/register")
    fun register(@Body body: RequestBody): Observable<SdkHttpResult>

    @POST("hikitsugi/checktoken")
    fun checkToken(@Body body: RequestBody): Observable<SdkHttpResult>

    @POST("hikitsugi/login")
    fun login(@Body body: RequestBody): Observable<SdkHttpResult>

    @POST("hikitsugi/setpassword")
    fun setPassword(@Body body: RequestBody): Observable<SdkHttpResult>

    @POST("hikitsugi/fetchcode")
    fun fetchCode(@Body body: RequestBody): Observable<SdkHttpResult>
}
