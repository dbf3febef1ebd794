package com.ixriza.sdk.user.ui

import android.view.View

/** An email page: it hears when a verify code was sent and how an email request ended. */
abstract class BaseEmailFragment : BaseUCFragment() {

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emailViewModel.emailSendVerifyCodeLiveData.observe(viewLifecycleOwner) { onVerifyCodeSent(it) }
        emailViewModel.emailOperationResultLiveData.observe(viewLifecycleOwner) { onEmailOperationResult(it) }
    }

    open fun onVerifyCodeSent(result: Int) {}

    open fun onEmailOperationResult(result: Int) {}
}
