/*
 * Receives the result of a passport account check, bracketed by onStart and onComplete.
 */
package com.ixriza.sdk.user.base

import com.ixriza.sdk.user.base.model.PassportAccountCheckResult

interface PassportAccountCheckCallback {
    fun onStart() {}
    fun onSuccess(checkResult: PassportAccountCheckResult)
    fun onFailed(e: Throwable?) {}
    fun onComplete() {}
}
