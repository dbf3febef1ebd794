package com.ixriza.sdk.user.ui

import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.RouteUtil

/**
 * The login dialog: the login form of the type in use on a dimmed page, chosen as [LoginSwitchFragment] chooses
 * its first tab ([LoginTypeMananger.firstLoginPage]).
 */
internal class LoginDialogFragment : BaseUCFragment() {

    override fun layoutId() = R.layout.uc_login_dialog

    override fun isDialogStyle() = true

    override fun setup() {
        val form = if (LoginTypeMananger.firstLoginPage(arguments) == 2) {
            LoginDialogMobileFragment::class.java
        } else {
            LoginDialogEmailFragment::class.java
        }
        RouteUtil.openSubFragment(this, form.name, R.id.flContainer)
    }
}
