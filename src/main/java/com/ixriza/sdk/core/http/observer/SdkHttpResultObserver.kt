/*
 * Routes one SdkHttpResult. A success code sends the data, as text, to onSuccess; any other code
 * goes to handleServerError and, when that returns false, to onFailed as a ServerError. A stream
 * error goes through handleNetworkUnavailableError if it is an IOException, then to onFailed.
 * doOnStart runs on subscribe, and doOnComplete runs after an error or on completion.
 */
package com.ixriza.sdk.core.http.observer

import android.app.Activity
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.http.model.SdkHttpResult
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.IOException

/**
 * Turns a server answer into onSuccess(data), or a server error (handled by [handleServerError] or
 * passed on as [ServerError]), or a network error (handled by [handleNetworkUnavailableError]) into onFailed.
 */
open class SdkHttpResultObserver @JvmOverloads constructor(
    protected val activity: Activity? = null,
    private val enablePopupMessage: Boolean = false
) : Observer<SdkHttpResult> {

    /**
     * Carries the server's return code, so onFailed overrides can tell server failures from
     * network ones.
     */
    class ServerError(private val rtnCode: String?, message: String?) : Exception(message) {
        fun getRtnCode(): String? = rtnCode
    }

    override fun onSubscribe(d: Disposable) {
        doOnStart()
    }

    override fun onNext(result: SdkHttpResult) {
        if (result.isSuccess) {
            onSuccess(result.dataString)
        } else {
            val code = result.rtnCode ?: ""
            val message = result.rtnMsg ?: ""
            if (!handleServerError(code, message)) {
                onFailed(ServerError(code, message))
            }
        }
    }

    override fun onError(e: Throwable) {
        try {
            // Only IOExceptions reach the network handler; when it returns true onFailed is
            // skipped, but finally still runs doOnComplete.
            if (e is IOException && handleNetworkUnavailableError(e)) return
            onFailed(e)
        } finally {
            doOnComplete()
        }
    }

    override fun onComplete() {
        doOnComplete()
    }

    open fun doOnStart() {}

    open fun doOnComplete() {}

    protected open fun onSuccess(data: String) {}

    protected open fun onFailed(e: Throwable?) {
        // Only a ServerError is toasted, and only when popups are enabled; nothing shows without
        // an activity or with an empty message.
        if (enablePopupMessage && e is ServerError) {
            ToastUtil.showToastShort(activity, e.message)
        }
    }

    protected open fun handleServerError(rtnCode: String, rtnMessage: String): Boolean = false

    protected open fun handleNetworkUnavailableError(throwable: Throwable): Boolean = false
}
