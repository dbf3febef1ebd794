package com.ixriza.sdk.component.http

import io.reactivex.Observable

/** Builds the request's Observable when the request is run, off the main thread. */
interface IAsyncObservableGenerator<T> {
    fun generateObservable(): Observable<T>
}
