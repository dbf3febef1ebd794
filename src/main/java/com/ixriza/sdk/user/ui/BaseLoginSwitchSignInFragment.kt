package com.ixriza.sdk.user.ui

import com.ixriza.sdk.user.base.PassportManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.UserListInfo

/**
 * The password step of the login. A saved account with a kept session signs in again without its password:
 * the box then shows [defaultPassword], and the session is used while the box still holds it.
 */
abstract class BaseLoginSwitchSignInFragment : BaseLoginSwitchFragment() {

    var isAutoLogin = false
    var isRemoveAll = false
    var isResetPassword = false
    var autoUserId: String? = null
    var autoSessionId: String? = null
    var currentSelectedEmail: String? = null

    protected val defaultPassword = "********"

    protected val autofillPassword by lazy { arguments?.getString(StringFog.decrypt("")) }

    protected val selectUserId by lazy { arguments?.getString(StringFog.decrypt("")) }

    abstract fun loginOperationResult(result: Int)

    override fun setup() {
        emailViewModel.loginResultLiveData.observe(viewLifecycleOwner) { loginOperationResult(it) }
        mobileViewModel.loginResultLiveData.observe(viewLifecycleOwner) { loginOperationResult(it) }
    }

    fun getAutoLoginSession(user: UserListInfo?): String = PassportManager.getInstance().getAutoLoginSession(user?.name)

    fun removeAutoLoginSession(user: UserListInfo?) {
        PassportManager.getInstance().removeAutoLoginSession(user?.name)
    }
}
