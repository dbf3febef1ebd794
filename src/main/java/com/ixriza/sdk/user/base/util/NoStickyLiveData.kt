/*
 * Counts every setValue and wraps each observer so that it forwards a value only when the count
 * has grown past what it was at observe time. The value already held is therefore not replayed to
 * a new observer.
 */
package com.ixriza.sdk.user.base.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicInteger

/** LiveData that gives an observer only the values set after it started observing. */
class NoStickyLiveData<T> : MutableLiveData<T>() {
    private val version = AtomicInteger(0)

    override fun setValue(value: T?) {
        // postValue ends in setValue on the main thread, so posted values bump the count too.
        version.incrementAndGet()
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val startVersion = version.get()
        super.observe(owner) { value ->
            if (version.get() > startVersion) observer.onChanged(value)
        }
    }
}
