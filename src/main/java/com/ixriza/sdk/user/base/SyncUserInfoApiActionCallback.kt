/*
 * Hears how LoginManager.getUserInfo ended, including an account the server deleted.
 */
package com.ixriza.sdk.user.base

interface SyncUserInfoApiActionCallback {
    fun onStart() {}
    fun onSuccess() {}
    fun onFailed() {}
    fun onAccountDelete() {}
}
