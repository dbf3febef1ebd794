package com.ixriza.sdk.user.base.http

import android.app.Activity
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.model.AccountInfo

/**
 * Reads the account in the answer, updates the kept account with it and hands it to [onParseAccountSuccess].
 * Given no activity, it shows its messages on the game's; given nothing, it shows the server's message.
 */
open class UserAccountSubscriber(
    activity: Activity?,
    enablePopupMessage: Boolean
) : SdkHttpResultObserver(activity, enablePopupMessage) {

    constructor(enablePopupMessage: Boolean) : this(IxriZaCore.getGameActivity(), enablePopupMessage)

    constructor() : this(true)

    override fun onSuccess(data: String) {
        val account = AccountInfo.parseAccountInfo(data)
        if (account == null) {
            onFailed(IllegalStateException("no account in the answer"))
            return
        }
        onParseAccountSuccess(AccountManager.getInstance().updateAccount(account) ?: account)
    }

    protected open fun onParseAccountSuccess(accountInfo: AccountInfo) {}
}
