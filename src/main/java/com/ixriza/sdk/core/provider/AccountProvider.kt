package com.ixriza.sdk.core.provider

import com.ixriza.sdk.user.base.AccountManager

object AccountProvider {
    /** The signed-in account's user id, "" when nobody is signed in. */
    @JvmStatic
    fun getUserId(): String = AccountManager.getInstance().userId
}
