package com.ixriza.sdk.user.hikitsugi.api

import android.app.Activity
import com.ixriza.sdk.user.base.http.UserAccountSubscriber
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager

/** An account-transfer answer: keeps the device's transfer token, id and code that came with the account. */
open class HikitsugiSubscriber(activity: Activity?, enablePopupMessage: Boolean) :
    UserAccountSubscriber(activity, enablePopupMessage) {

    override fun onParseAccountSuccess(accountInfo: AccountInfo) {
        HikitsugiManager.keepTransferData(accountInfo)
    }
}
