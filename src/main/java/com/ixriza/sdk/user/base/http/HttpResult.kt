/*
 * A request's outcome: either its data, or the error with an optional message.
 */
package com.ixriza.sdk.user.base.http

sealed class HttpResult<out T> {
    data class Success<out T>(val data: T) : HttpResult<T>()
    data class Error(val exception: Throwable, val errorMsg: String? = null) : HttpResult<Nothing>()
}
