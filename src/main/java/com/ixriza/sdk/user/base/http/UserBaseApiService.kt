package com.ixriza.sdk.user.base.http

import com.ixriza.sdk.core.http.model.SdkHttpResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The account server's user, passport and security-password requests. */
interface UserBaseApiService {
    @POST("user/register")
    fun register(@Body body: RequestBody): Observable<SdkHttpResult>

    @POST("user/login")
    fun login(@Body body: RequestBody): Observable<SdkHttpResult>

    @POST("user/bind")
    fun bind(@Body body: RequestBody): Observable<SdkHttpResult>

    @POST("user/info")
    fun getUserInfo(@Body body: RequestBody): Observable<SdkHttpResult>

    @POST("user/session")
    fun verifySession(@Body body: RequestBody): Observable<SdkHttpResult>

    /** passport/{action}: code, checkcode, check, identify, reset, verifyemail, modify. */
    @POST("passport/{action}")
    fun passport(@Path("action") action: String, @Body body: RequestBody): Observable<SdkHttpResult>

    /** security/{action}: status, set, modify, verify, close, closebycode, code, reset. */
    @POST("security/{action}")
    fun security(@Path("action") action: String, @Body body: RequestBody): Observable<SdkHttpResult>
}
