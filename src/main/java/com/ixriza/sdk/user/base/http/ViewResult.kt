package com.ixriza.sdk.user.base.http

/** A request's state as a page shows it. */
sealed class ViewResult<T> {
    class Begin<T> : ViewResult<T>()
    data class Success<T>(val data: T?) : ViewResult<T>()
    data class Error<T>(val exception: Throwable?, val errorMsg: String? = null) : ViewResult<T>()
}
