package com.ixriza.sdk.user.base

/** The answer of a check whether an email or mobile already has a passport, in this project, and is bound. */
interface CheckIdentifyIdCallback {
    fun onStart() {}
    fun onSuccess(passportExisted: Boolean, projectExisted: Boolean, validFlag: Boolean, bindFlag: Boolean)
    fun onFailed(throwable: Throwable?) {}
    fun onComplete() {}
}
