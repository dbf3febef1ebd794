/*
 * Function object that calls ownerProducer on each invocation and returns that owner's
 * viewModelStore, so the owner is looked up only when needed.
 */
package com.ixriza.sdk.user.hikitsugi.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class OwnerViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
