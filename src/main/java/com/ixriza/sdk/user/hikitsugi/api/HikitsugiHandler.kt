package com.ixriza.sdk.user.hikitsugi.api

import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.user.base.http.UserAccountResultHandler
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager
import io.reactivex.Observable

/** An account-transfer request run from a coroutine; keeps the transfer data that came with the account. */
open class HikitsugiHandler(observable: Observable<SdkHttpResult>) : UserAccountResultHandler(observable) {
    override fun handleWithAccount(accountInfo: AccountInfo?) {
        accountInfo?.let { HikitsugiManager.keepTransferData(it) }
    }
}
