/*
 * Turns a successful response body into account data: it is parsed, merged into the stored account
 * through AccountManager, passed to a subclass hook, then returned as a success.
 */
package com.ixriza.sdk.user.base.http

import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo

import io.reactivex.Observable

/**
 * 需要解析[AccountInfo]的时候使用此handle进行结果处理
 */
open class UserAccountResultHandler : SdkHttpResultHandler<AccountInfo> {

    constructor(observable: Observable<SdkHttpResult>, showToast: Boolean = false) : super(
        observable,
        showToast
    )

    override fun onSuccess(rspData: String): HttpResult.Success<AccountInfo?> {
        // A body that cannot be parsed throws instead of producing a success.
        val serverReturnAccount =
            AccountInfo.parseAccountInfo(rspData) ?: throw Exception(StringFog.decrypt(""))
        val currentAccount = updateAccount(serverReturnAccount)
        // The hook receives the merged result, which may be null, rather than the raw server copy.
        handleWithAccount(currentAccount)
        return HttpResult.Success(currentAccount)
    }

    /**
     * 使用服务器返回的账号信息更新本地已有账号
     */
    protected open fun updateAccount(serverReturnAccount: AccountInfo): AccountInfo? {
        return AccountManager.getInstance().updateAccount(serverReturnAccount)
    }

    /**
     * Does nothing by default, so subclasses override it to act on the merged account.
     */
    protected open fun handleWithAccount(accountInfo: AccountInfo?) {}
}
