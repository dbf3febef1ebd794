package com.ixriza.sdk.user.ui

import androidx.core.view.isVisible
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.EmailPasswordView

/** A step of the email or mobile login, shown inside the login page under the account box. */
abstract class BaseLoginSwitchFragment : BaseUCFragment() {

    protected val canChange by lazy { arguments?.getBoolean(StringFog.decrypt(""), false) ?: false }

    protected val isLaunchLogin by lazy { arguments?.getBoolean(StringFog.decrypt(""), false) ?: false }

    var currentSelectedUser: UserListInfo? = null

    abstract fun setSelectedUserInfo(userListInfo: UserListInfo?)

    /** The password box belongs to the login page; only the steps that ask for it show it. */
    fun showLoginInputPasswordView(passwordView: EmailPasswordView?, show: Boolean) {
        passwordView?.isVisible = show
    }

    /** Once the keyboard is up, asks the login page to scroll until the step's last view shows. */
    fun delayComputeScrollY() {
        postDelayed(100L, {
            val page = parentFragment?.parentFragment?.view ?: return@postDelayed
            val scrollY = ScrollerViewHelper.computeOpenedKeyboardScrollY(requireActivity(), page, lastVisibleViewOpenedKeyboard) ?: 0
            emailViewModel.scrollerViewLiveData.value = ScrollerViewByOffset(0, scrollY)
        }, runnableTaskHelper)
    }
}
