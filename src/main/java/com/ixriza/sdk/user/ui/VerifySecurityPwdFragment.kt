/*
 * Shows a dialog-style prompt for the security password and verifies it through securityViewModel.
 * setup wires the views, and verify checks the password locally before asking the view model,
 * passing along fragmentSource. Progress comes back through onVerifySecurityPwdSuccess, which
 * steps the Done button through start, completed, success and disabled states. isDisabled is
 * shared between these callbacks so that a later completed event leaves the locked button alone. A
 * successful switch change seen on the view model's LiveData also closes the dialog.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

class VerifySecurityPwdFragment : BaseUCFragment() {
    /**
     * Read from the arguments in setup, then sent with each verify request and put into the result
     * forwarded when verification is disabled.
     */
    private var fragmentSource: String? = null
    /**
     * Set when a disabled result arrives and cleared on the next start, so the completed branch
     * knows the button was already stopped.
     */
    private var isDisabled: Boolean = false

    override fun layoutId(): Int {
        return R.layout.uc_verify_security_pwd_fragment
    }

    override fun isDialogStyle(): Boolean {
        return true
    }

    override fun setup() {
        // Null when the fragment has no arguments or the key is absent.
        fragmentSource = arguments?.getString(StringFog.decrypt(""))
        mRootView?.setBackgroundColor(resources.getColor(R.color.uc_login_dialog_mask_bg_color))
        requireView().findViewById<LinearLayout>(R.id.llContent)?.setBackgroundResource(R.drawable.uc_login_dialog_bg)
        hideHeader()

        requireView().findViewById<ImageView>(R.id.ivDialogClose)?.setOnClickListener { finish() }
        // Done starts disabled and is linked to the password field's EditText through
        // addRelatedEditText.
        requireView().findViewById<SendButton>(R.id.btnDone)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnDone)?.addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnDone)?.setOnClickListener { verify() }
        requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.setTextHint(getStringById(R.string.sdk_close_security_pwd_inputbox))
        requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.setDefaultVisible(true)
        requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.setImeActionDoneAndRelatedButton(requireView().findViewById(R.id.btnDone))
        requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        // Before opening another fragment, the keyboard is closed and focus cleared, and in
        // landscape this dialog is hidden first.
        requireView().findViewById<TextView>(R.id.tvCloseSecurityPwd)?.setOnClickListener {
            closeInput()
            requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.clearFocus()

            if (isLandscape()) {
                hide()
            }
            val bundle = Bundle()
            bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
            openFragment(StringFog.decrypt(""), bundle)
        }
        requireView().findViewById<TextView>(R.id.tvResetSecurityPwd)?.setOnClickListener {
            closeInput()
            requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.clearFocus()

            // Without accountInfo the click only closes the keyboard and clears focus, and no
            // reset flow is shown.
            if (accountInfo != null) {
                hide()
                val bundle = Bundle()
                bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
                ResetPwdServiceManager.showResetSecurityPassword(this, accountInfo!!, StringFog.decrypt(""), bundle)
            }
        }

        // The reset link is offered only when hasPassportAndBind reports true.
        if (!hasPassportAndBind()) {
            requireView().findViewById<TextView>(R.id.tvResetSecurityPwd)?.visibility = View.GONE
        }

        securityViewModel.securityPwdSwitchChangeLiveData.observe(this, Observer<SecurityPwdSwitchChangedResult> {
            if (it.isSuccess) {
                finish()
            }
        })

        // Auto-scroll is configured only when mRootView is non-null, using the root and the action
        // row.
        mRootView?.let {
            requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.setAutoScrollConfig(it, requireView().findViewById(R.id.lrAction))
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.getEditText()?.clearFocus()
    }

    /**
     * The dialog width is a share of screen width, with toInt truncating the result. For example,
     * a 2000 px landscape screen gives 820 px, and a 1080 px portrait screen gives 874 px (874.8
     * truncated).
     */
    override fun resetDimension() {
        if (isLandscape()) {
            requireView().findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.let {
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            requireView().findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.let {
                it.width = (requireActivity().getScreenWidth() * 0.41).toInt()
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.let {
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            requireView().findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.let {
                it.width = (requireActivity().getScreenWidth() * 0.81).toInt()
            }
        }
    }

    override fun onVerifySecurityPwdSuccess(securityVerifyPasswordResult: SecurityVerifyPasswordResult) {
        // The flags are tested in this order and only the first true one is handled, so a result
        // with several flags set acts on the earliest one.
        if (securityVerifyPasswordResult.isStart) {
            requireView().findViewById<SendButton>(R.id.btnDone)?.start()
            isDisabled = false
        } else if (securityVerifyPasswordResult.isCompleted) {
            // After a disabled result the button has already been stopped and locked, so it is not
            // stopped again here.
            if (!isDisabled) {
                requireView().findViewById<SendButton>(R.id.btnDone)?.stop()
            }
        } else if (securityVerifyPasswordResult.isSuccess) {
            finish()
        } else if (securityVerifyPasswordResult.isDisabled) {
            // Done and both links are locked so nothing can be clicked during the 800 ms before
            // the dialog closes.
            isDisabled = true
            requireView().findViewById<SendButton>(R.id.btnDone)?.stop()
            requireView().findViewById<SendButton>(R.id.btnDone)?.isEnabled = false
            requireView().findViewById<TextView>(R.id.tvCloseSecurityPwd)?.isEnabled = false
            requireView().findViewById<TextView>(R.id.tvResetSecurityPwd)?.isEnabled = false
            // Close shortly after, then forward the disabled state to observers
            postDelayed(800L, {
                finish()
                securityViewModel.securityVerifyPwdLiveData.value = SecurityVerifyPasswordResult(false, false, false, false, true, fragmentSource)
            }, runnableTaskHelper)
        }
    }

    /**
     * The keyboard is closed before reading the password. The password may be null if the field
     * view is not found.
     */
    private fun verify() {
        closeInput()
        val password = requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.getPassword()
        if (!securityViewModel.checkVerifySecurityPasswordRule(requireActivity(), password)) {
            // When the local rule fails, an error is shown on the field and no request is sent.
            requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.setTextRuleError()
            return
        }
        // The outcome arrives later through onVerifySecurityPwdSuccess.
        securityViewModel.verifySecurityPwd(requireActivity(), password, fragmentSource)
    }
}
