package com.ixriza.sdk.user.ui

import android.view.ViewStub
import com.ixriza.sdk.user.base.R

/** The account step of the login: the email or the mobile form, inflated from its stub. */
abstract class BaseLoginSwitchCheckFragment : BaseLoginSwitchFragment() {

    protected val vsEmail: ViewStub? get() = view?.findViewById(R.id.vsEmail)

    protected val vsPhone: ViewStub? get() = view?.findViewById(R.id.vsPhone)

    override fun layoutId() = R.layout.uc_login_switch_check

    abstract fun inflateStub()

    override fun setup() {
        inflateStub()
    }
}
