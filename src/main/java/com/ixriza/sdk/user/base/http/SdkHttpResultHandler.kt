/*
 * Blocks on the first emission of an Rx request inside the IO dispatcher, so a suspend caller
 * waits without holding the main thread. A successful answer's data string is parsed by the
 * subclass's onSuccess. A server failure becomes an Error wrapping a ServerError with its code and
 * message, toasted on the main thread when asked. Any exception on the way, including one thrown
 * by onSuccess, becomes an Error carrying its message.
 */
package com.ixriza.sdk.user.base.http

import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs a request from a coroutine and turns the answer into [HttpResult]; the data is read by [onSuccess]. */
abstract class SdkHttpResultHandler<T>(
    private val observable: Observable<SdkHttpResult>,
    private val showToast: Boolean = false
) {
    abstract fun onSuccess(rspData: String): HttpResult.Success<T?>

    suspend fun execute(): HttpResult<T?> = withContext(Dispatchers.IO) {
        try {
            val result = observable.blockingFirst()
            if (result.isSuccess) {
                onSuccess(result.dataString)
            } else {
                if (showToast) withContext(Dispatchers.Main) {
                    ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), result.rtnMsg)
                }
                HttpResult.Error(SdkHttpResultObserver.ServerError(result.rtnCode, result.rtnMsg), result.rtnMsg)
            }
        } catch (e: Exception) {
            HttpResult.Error(e, e.message)
        }
    }
}
