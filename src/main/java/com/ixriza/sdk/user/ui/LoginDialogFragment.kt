package com.ixriza.sdk.user.ui

import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.RouteUtil

/**
 * The login dialog: the login form of the type in use on a dimmed page, chosen as [LoginSwitchFragment] chooses
 * its first tab (1 email, 2 mobile).
 */
internal class LoginDialogFragment : BaseUCFragment() {

    override fun layoutId() = R.layout.uc_login_dialog

    override fun isDialogStyle() = true

    override fun setup() {
        val page = if (arguments?.containsKey(StringFog.decrypt("")) == true) {
            arguments?.getInt(StringFog.decrypt(""), 1) ?: 1
        } else {
            if (LoginTypeMananger.hasEmailIntegrated()) 1 else 2
        }
        val form = if (page == 2) LoginDialogMobileFragment::class.java else LoginDialogEmailFragment::class.java
        RouteUtil.openSubFragment(this, form.name, R.id.flContainer)
    }
}
