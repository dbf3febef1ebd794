package com.ixriza.sdk.user.ui

import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.RouteUtil

/** The login dialog: the email login form on a dimmed page. */
internal class LoginDialogFragment : BaseUCFragment() {

    override fun layoutId() = R.layout.uc_login_dialog

    override fun isDialogStyle() = true

    override fun setup() {
        RouteUtil.openSubFragment(this, LoginDialogEmailFragment::class.java.name, R.id.flContainer)
    }
}
