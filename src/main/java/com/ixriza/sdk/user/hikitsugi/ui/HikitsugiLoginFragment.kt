/*
 * Screen where the user submits a code and a password for a manual login through the shared
 * hikitsugiViewModel. setup wires the whole flow. It observes manuallyLoginLiveData, ties the
 * confirm button to both input fields, and checks each click before anything is sent. A click that
 * passes opens a confirmation dialog, and only its positive button calls manuallyLogin. A Success
 * result shows a hint dialog that finishes the screen and asks HikitsugiManager to reload the
 * game.
 */
package com.ixriza.sdk.user.hikitsugi.ui

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.provider.SocialProvider
import com.ixriza.sdk.user.base.http.ViewResult
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.findView
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager
import com.ixriza.sdk.user.hikitsugi.R
import com.ixriza.sdk.user.hikitsugi.StringFog
import com.ixriza.sdk.user.hikitsugi.util.HikitsugiUtil
import com.ixriza.sdk.user.ui.UCCommonHintDialog
import com.ixriza.sdk.user.ui.UCCommonTipDialog

internal class HikitsugiLoginFragment : BaseHikitsugiFragment() {

    override fun layoutId() = R.layout.uc_hikitsugi_inherit_fragment

    override fun setup() {
        hideTitle()
        setRightButtonBackground(R.drawable.uc_hikitsugi_faq)
        showRightButton()

        // The observer is bound to the fragment's own lifecycle. Every state acts on the same
        // btnConfirm: Begin starts its loading state, and both Success and Error stop it.
        hikitsugiViewModel.manuallyLoginLiveData.observe(this) {
            when (it) {
                is ViewResult.Begin -> {
                    requireView().findViewById<SendButton>(R.id.btnConfirm).start()
                }
                is ViewResult.Success -> {
                    requireView().findViewById<SendButton>(R.id.btnConfirm).stop()
                    showSuccessHintDialog()
                }
                is ViewResult.Error -> {
                    requireView().findViewById<SendButton>(R.id.btnConfirm).stop()
                    // TextUtils.isEmpty treats null as empty. An error with no message only stops
                    // the button and shows no toast.
                    if (!TextUtils.isEmpty(it.errorMsg)) {
                        ToastUtil.showToastShort(activity, it.errorMsg)
                    }
                }
            }
        }

        // The underline on llCode is orange while etCode has focus and turns grey when the field
        // loses it.
        requireView().findViewById<EditText>(R.id.etCode)?.apply {
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    requireView().findViewById<View>(R.id.llCode)?.setBackgroundResource(R.drawable.uc_common_input_underline_orange)
                } else {
                    requireView().findViewById<View>(R.id.llCode)?.setBackgroundResource(R.drawable.uc_common_input_underline_grey)
                }
            }
        }

        requireView().findViewById<EmailPasswordView>(R.id.llPwd)?.setDefaultVisible(true)
        // The button starts disabled. The two addRelatedEditText calls below register etCode and
        // the password view's inner editText with it.
        requireView().findViewById<SendButton>(R.id.btnConfirm).apply {
            isEnabled = false
        }

        requireView().findViewById<SendButton>(R.id.btnConfirm)
            .addRelatedEditText(requireView().findViewById<EditText>(R.id.etCode))
        requireView().findViewById<SendButton>(R.id.btnConfirm)
            .addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llPwd).editText)

        // The checks run in order, and each failing check returns without any message. The
        // throttle comes first, then the empty-code check, then the password rule. Only a click
        // that passes all three opens the confirmation dialog.
        requireView().findViewById<SendButton>(R.id.btnConfirm).setOnClickListener {
            if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                return@setOnClickListener
            }

            // The code is not trimmed, so a code made only of spaces counts as non-empty and
            // passes this check.
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etCode).text.toString())) {
                return@setOnClickListener
            }

            // The password is validated here, before the dialog is built. The dialog's listener
            // reads the password again when the user confirms.
            if (!HikitsugiUtil.checkHikitsugiPassword(
                    requireContext(),
                    requireView().findViewById<EmailPasswordView>(R.id.llPwd).getPassword()
                )
            ) {
                return@setOnClickListener
            }

            showDialog()
        }

        findView<View>(R.id.ivRight)?.apply {
            setOnClickListener {
                if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                    return@setOnClickListener
                }

                SocialProvider.openMyIssues(requireActivity(), StringFog.decrypt(""))
            }
        }

    }

    /**
     * Both values are read from the views when the positive button is tapped, not when the dialog
     * is created. The negative button has a null listener, so it does nothing beyond what the
     * dialog itself does.
     */
    private fun showDialog() {
        val dialog = UCCommonTipDialog()
        dialog.setMessage(getStringById(R.string.sdk_uc_hikitsugi_inherit_confirm_message))
        dialog.setNegativeBtnText(getStringById(R.string.sdk_cancel_button), null)
        dialog.setPositiveBtnText(
            getStringById(R.string.sdk_confirm_button),
            UCCommonTipDialog.OnPositiveButtonClickListener {

                hikitsugiViewModel.manuallyLogin(
                    requireView().findViewById<EditText>(R.id.etCode).text.toString(),
                    requireView().findViewById<EmailPasswordView>(R.id.llPwd).getPassword()!!
                )
            }
        )

        // With no attached activity the dialog is not shown, and manuallyLogin is never called.
        activity?.run {
            UCCommonTipDialog.show(this, dialog)
        }
    }

    private fun showSuccessHintDialog() {
        // A detached fragment has nowhere to show the hint, so it finishes and reloads at once.
        // Otherwise the same two steps, in the same order, run from the hint dialog's callback.
        if (activity == null) {
            finish()
            HikitsugiManager.handleReloadGame()
            return
        }

        UCCommonHintDialog.show(
            getStringById(R.string.sdk_uc_hikitsugi_login_success_hint),
            false,
            activity!!
        ) {
            finish()
            HikitsugiManager.handleReloadGame()
        }
    }

}
