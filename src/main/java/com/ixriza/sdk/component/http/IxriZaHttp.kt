/*
 * Caches one Retrofit per base URL and runs requests. The generator builds its Observable on the
 * IO scheduler only when the request is subscribed, and results reach the observer on the Android
 * main thread.
 */
package com.ixriza.sdk.component.http

import android.app.Activity
import android.os.Handler
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executor

/** Retrofit services and the running of requests: built on the IO pool, answered on the main thread. */
object IxriZaHttp {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * This scheduler posts each task to a Handler on the main looper, so observers may touch
     * views.
     */
    private val mainScheduler = Schedulers.from(Executor { mainHandler.post(it) })
    private val retrofits = HashMap<String, Retrofit>()

    @JvmStatic
    @Synchronized
    fun <T> getApiService(baseUrl: String, service: Class<T>): T {
        // Because of @Synchronized, each base URL's Retrofit is built once even when threads race.
        val retrofit = retrofits.getOrPut(baseUrl) {
            Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        return retrofit.create(service)
    }

    @JvmStatic
    fun <T> execute(generator: IAsyncObservableGenerator<T>, observer: Observer<T>) {
        // defer postpones building the request until subscription, so that work also runs on the
        // IO thread.
        Observable.defer { generator.generateObservable() }
            .subscribeOn(Schedulers.io())
            .observeOn(mainScheduler)
            .subscribe(observer)
    }

    @JvmStatic
    fun <T> execute(activity: Activity?, generator: IAsyncObservableGenerator<T>, observer: Observer<T>) {
        // For a finishing activity the request is dropped and the observer is never called; a null
        // activity still runs it.
        if (activity != null && activity.isFinishing) return
        execute(generator, observer)
    }
}
