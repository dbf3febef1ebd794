package com.ixriza.sdk.user.base

import com.ixriza.sdk.user.base.model.AccountInfo

/** One way of signing in (email, mobile, a third party, account transfer), known by its name. */
abstract class AbstractUserInstance {
    abstract val name: String

    open fun saveLoginType() {
        LoginManager.getInstance().saveLastLoginType(name)
    }

    /** Keeps the signed-in account, its session for auto login, and this login type. */
    fun saveSessionAndUserHistory(accountInfo: AccountInfo) {
        LoginManager.getInstance().handleRemoteLoginSuccess(accountInfo, false)
        saveLoginType()
    }

    fun reportRegister() {
        UserEventReportManager.getInstance().reportPVResult("register", name, "success", null)
    }

    /** Tells the game to reload with the account now signed in. */
    fun handleReloadGame() {
        UserCallbackManager.getInstance().onUserCallbackListener?.onReloadGame()
    }
}
