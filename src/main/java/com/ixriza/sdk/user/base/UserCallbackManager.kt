package com.ixriza.sdk.user.base

/** Holds the listener the game sets for the user's sign-ins. */
class UserCallbackManager private constructor() {
    var onUserCallbackListener: OnUserApiCallbackListener? = null

    companion object {
        private val instance = UserCallbackManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
