/*
 * Exposes the hikitsugi network calls to the UI as LiveData, one stream per operation. Each method
 * runs its HikitsugiManager call in viewModelScope on an IO dispatcher and maps the HttpResult to
 * a ViewResult. Success carries the returned data, and Error carries the exception, plus the error
 * message for register and login. Results are posted from a background thread, so observers
 * receive them later on the main thread, and pending work is cancelled with the scope when the
 * ViewModel is cleared.
 */
package com.ixriza.sdk.user.hikitsugi.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.util.ThreadPool
import com.ixriza.sdk.user.base.http.HttpResult
import com.ixriza.sdk.user.base.http.ViewResult
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager
import com.ixriza.sdk.user.hikitsugi.StringFog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.asCoroutineDispatcher

class HikitsugiViewModel : ViewModel() {
    /**
     * Created lazily on first access, so the UI can observe it before any call is made; its
     * payload is the code string, which may be null.
     */
    val fetchCodeLiveData: MutableLiveData<ViewResult<String?>> by lazy {
        MutableLiveData()
    }

    val setPasswordLiveData: MutableLiveData<ViewResult<AccountInfo>> by lazy {
        MutableLiveData()
    }

    val manuallyRegisterLiveData: MutableLiveData<ViewResult<AccountInfo>> by lazy {
        MutableLiveData()
    }

    val manuallyLoginLiveData: MutableLiveData<ViewResult<AccountInfo>> by lazy {
        MutableLiveData()
    }

    internal fun fetchCode() {
        // Begin is set with value rather than postValue, so it is delivered at once and always
        // before the posted result; this needs the caller to be on the main thread.
        fetchCodeLiveData.value = ViewResult.Begin()
        viewModelScope.launchIO {
            // Logs a StringFog prefix followed by the name of the worker thread running the call.
            LogUtil.e("${StringFog.decrypt(encryptedStr = "")}${Thread.currentThread().name}")
            when (val httpResult = HikitsugiManager.fetchCode()) {
                is HttpResult.Success -> {
                    // A response with no data gives Success(null) rather than an Error.
                    fetchCodeLiveData.postValue(ViewResult.Success(httpResult.data?.inheritcode))
                }
                is HttpResult.Error -> {
                    fetchCodeLiveData.postValue(ViewResult.Error(httpResult.exception))
                }
            }
        }
    }

    internal fun setPassword(inheritcode: String, password: String) {
        setPasswordLiveData.value = ViewResult.Begin()
        viewModelScope.launchIO {
            when (val httpResult = HikitsugiManager.setPassword(inheritcode, password)) {
                is HttpResult.Success -> {
                    setPasswordLiveData.postValue(ViewResult.Success(httpResult.data))
                }
                is HttpResult.Error -> {
                    setPasswordLiveData.postValue(ViewResult.Error(httpResult.exception))
                }
            }
        }
    }

    /**
     * The password is passed through as given and may be null.
     */
    internal fun manuallyRegister(password: String?) {
        viewModelScope.launchIO {
            when (val httpResult = HikitsugiManager.manuallyRegister(password)) {
                is HttpResult.Success -> {
                    manuallyRegisterLiveData.postValue(ViewResult.Success(httpResult.data))
                }
                is HttpResult.Error -> {
                    manuallyRegisterLiveData.postValue(
                        ViewResult.Error(
                            httpResult.exception,
                            httpResult.errorMsg
                        )
                    )
                }
            }
        }
    }

    internal fun manuallyLogin(inheritcode: String, password: String) {
        manuallyLoginLiveData.value = ViewResult.Begin()
        viewModelScope.launchIO {
            when (val httpResult = HikitsugiManager.manuallyLogin(inheritcode, password)) {
                is HttpResult.Success -> {
                    manuallyLoginLiveData.postValue(ViewResult.Success(httpResult.data))
                }
                is HttpResult.Error -> {
                    // The server's error message is forwarded along with the exception, unlike in
                    // fetchCode and setPassword.
                    manuallyLoginLiveData.postValue(
                        ViewResult.Error(
                            httpResult.exception,
                            httpResult.errorMsg
                        )
                    )
                }
            }
        }
    }

    // Runs the block in viewModelScope on the SDK's IO thread pool.
    private fun CoroutineScope.launchIO(
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ) {
        // The receiver is not used, so every launch goes to viewModelScope; a new dispatcher is
        // built from ThreadPool.ioScheduler() on each call.
        viewModelScope.launch(ThreadPool.ioScheduler().asCoroutineDispatcher(), start, block)
    }

    fun checkToken() {
    }
}
