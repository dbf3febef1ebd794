/*
 * Keeps the signed-in account in memory, backed by a JSON copy in private preferences that the
 * getter reads back when the field is empty and that copy still allows auto login. updateAccount
 * writes both the field and the preferences copy. logout clears the field and saves the stored
 * copy with canAutoLogin false, which the getter checks before restoring. A separate boolean
 * records whether the last v3 login met a business error.
 */
package com.ixriza.sdk.user.base

import android.content.Context
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.model.AccountInfo

/** The signed-in account, kept in memory and in the application's preferences. */
class AccountManager private constructor() {
    var loginedAccount: AccountInfo? = null
        get() = field ?: accountFromSp?.takeIf { it.canAutoLogin }?.also { field = it }
        private set

    val userId: String get() = loginedAccount?.userId ?: ""

    private val prefs get() = IxriZaCore.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    val accountFromSp: AccountInfo? get() = AccountInfo.parseAccountInfo(prefs.getString(KEY_ACCOUNT, null))

    val v3LoginBusinessError: Boolean get() = prefs.getBoolean(KEY_BUSINESS_ERROR, false)

    fun saveV3LoginBusinessError(error: Boolean) {
        prefs.edit().putBoolean(KEY_BUSINESS_ERROR, error).apply()
    }

    fun saveAccountToSp(accountInfo: AccountInfo) {
        prefs.edit().putString(KEY_ACCOUNT, accountInfo.toJson()).apply()
    }

    /** Takes the server's account as the signed-in one, keeping the session when the server sent none. */
    fun updateAccount(serverReturnAccount: AccountInfo): AccountInfo? {
        val current = loginedAccount
        // The old session is kept only for the same user. A server account for a different userId
        // that has no session stays without one.
        if (serverReturnAccount.sessionId.isNullOrEmpty() && current?.userId == serverReturnAccount.userId) {
            serverReturnAccount.sessionId = current.sessionId
        }
        loginedAccount = serverReturnAccount
        saveAccountToSp(serverReturnAccount)
        return serverReturnAccount
    }

    fun logout() {
        loginedAccount = null
        accountFromSp?.let {
            it.canAutoLogin = false
            saveAccountToSp(it)
        }
    }

    companion object {
        private const val SP_NAME = "ixriza_account"
        private const val KEY_ACCOUNT = "account"
        private const val KEY_BUSINESS_ERROR = "v3_business_error"
        private val instance = AccountManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
