/*
 * Lets the user confirm an email address. setup prefills the input and wires the Next button,
 * which checks the address rule, may detour through a security-password screen, and then asks
 * emailViewModel to verify. Results come back through emailVerifyLiveData and drive the send
 * button state, analytics reports and a confirmation dialog. fragmentSource, read from the
 * arguments, decides whether back and the dialog signal emailBindVerifyLiveData or finish the
 * screen.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.EmailSendVerifyResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isAddedFragmentByTag
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "emailbindverifyview")
internal class VerifyEmailFragment : BaseEmailFragment() {
    /**
     * The address this screen starts with, set once in setup. Reports send it beside the current
     * input, which may differ after editing.
     */
    private var email: String = ""
    /**
     * Read from arguments on first use and empty when absent. It selects the back, dialog and
     * report behaviour and whether a security password is required.
     */
    private val fragmentSource: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val isResetPwd: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: false
    }
    /**
     * Defaults to false without arguments. It is used only together with landscape to widen the
     * side padding.
     */
    private val isLaunchLogin: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }

    override fun layoutId() = R.layout.uc_verify_email_fragment

    override fun setup() {
        super.setup()
        email = arguments?.getString(StringFog.decrypt("")) ?: accountInfo?.name ?: ""
        hideTitle()
        requireView().findViewById<TextView>(R.id.tvContentTitle)?.text =
            getStringById(R.string.sdk_email_verification_title)
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            // For one source, back only signals emailBindVerifyLiveData instead of finishing. Both
            // paths report a not-sent verification.
            if (StringFog.decrypt("") == fragmentSource) {
                emailViewModel.emailBindVerifyLiveData.value = true
            } else {
                finish()
            }
            reportEmailVerify(false)
        }
        if (isRtl) {
            requireView().findViewById<TextView>(R.id.tvContentTitle)?.gravity = Gravity.RIGHT
            requireView().findViewById<TextView>(R.id.tvHint)?.gravity = Gravity.RIGHT
        }
        requireView().findViewById<EmailInputView>(R.id.llEmail)?.toggleExpand(false)
        requireView().findViewById<EmailInputView>(R.id.llEmail)?.editText?.hint =
            getStringById(R.string.sdk_uc_email_inputbox)
        requireView().findViewById<EmailInputView>(R.id.llEmail)?.setEmail(email)
        requireView().findViewById<EmailInputView>(R.id.llEmail)
            ?.setImeActionDoneAndRelatedButton(requireView().findViewById<SendButton>(R.id.btnNext))
        requireView().findViewById<SendButton>(R.id.btnNext)
            ?.addRelatedEditText(requireView().findViewById<EmailInputView>(R.id.llEmail)?.editText)
        requireView().findViewById<SendButton>(R.id.btnNext)?.setOnClickListener {
            closeInput()
            reportViewModel.reportPageBtnClick(StringFog.decrypt(""), pageNameForPV)
            // An address failing checkEmailRule marks the input with a rule error and stops here,
            // so no request or security check starts.
            if (!emailViewModel.checkEmailRule(
                    requireActivity(),
                    requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEmail()
                )
            ) {
                requireView().findViewById<EmailInputView>(R.id.llEmail)?.setTextRuleError()
                return@setOnClickListener
            }
            verifyEmail()
        }
        // Results arrive after verifyEmail or the security-password path. The observer is bound to
        // the fragment's lifecycle, not its view's.
        emailViewModel.emailVerifyLiveData.observe(this) {
            onEmailVerifyResult(it)
        }
        // mRootView is handed to the input's auto-scroll config only when it is non-null.
        mRootView?.apply {
            requireView().findViewById<EmailInputView>(R.id.llEmail)?.setAutoScrollConfig(this)
        }
    }


    override fun onAnimationEnd(animation: Animation?) {
        // After the entry animation, an empty input gets focus and the keyboard, while a prefilled
        // one is left alone.
        if (TextUtils.isEmpty(requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEmail())) {
            requireView().findViewById<EmailInputView>(R.id.llEmail)?.editText?.requestFocus()
            openInput(requireView().findViewById<EmailInputView>(R.id.llEmail)?.editText)
        }
    }

    override fun resetDimension() {
        // Both landscape and a login launch are required, otherwise the layout's own padding
        // stays.
        if (isLandscape() && isLaunchLogin) {
            val horizontalSpacing =
                resources.getDimension(R.dimen.uc_login_expire_content_area_lr_margin).toInt()
            requireView().findViewById<LinearLayout>(R.id.llVerifyEmailArea)
                ?.setPadding(horizontalSpacing, 0, horizontalSpacing, 0)
        }
    }

    override fun onVerifySecurityPwdSuccess(event: SecurityVerifyPasswordResult) {
        // Ignores results meant for other screens. Only the matching source key continues, and a
        // failed check does nothing.
        if (!TextUtils.equals(event.fragmentSource, StringFog.decrypt(""))) {
            return
        }
        if (event.verifySuccess) {
            emailViewModel.verifyEmail(
                requireActivity(),
                requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEmail()
            )
        }
    }

    private fun verifyEmail() {
        // One source skips the security-password detour. For the others, an enabled switch routes
        // to the password screen, and the request then waits for onVerifySecurityPwdSuccess.
        if (StringFog.decrypt("") != fragmentSource) {
            if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                // 需安全密码校验
                val bundle = Bundle()
                bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
                RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle)
                return
            }
        }
        emailViewModel.verifyEmail(
            requireActivity(),
            requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEmail()
        )
    }

    private fun onEmailVerifyResult(verifyResult: EmailSendVerifyResult) {
        // Result 1 starts the send button, 4 reports a failure, 2 shows the confirmation dialog,
        // and any other code stops the button.
        when (verifyResult.result) {
            1 -> {
                requireView().findViewById<SendButton>(R.id.btnNext)?.start()
            }
            4 -> {
                val errorMsg = verifyResult.errorMsg
                    ?: getStringById(R.string.sdk_internet_connection_error_tooltip)
                reportEmailVerify(true, StringFog.decrypt(""), errorMsg)
                reportPVResult(StringFog.decrypt(""), errorMsg)
            }
            2 -> {
                // The current input, not the initial email, is placed into the sent-link text.
                val dialogContent = StringUtil.documentReplace(
                    getStringById(R.string.sdk_email_confirmation_link_sent_tooltip),
                    requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEmail()
                )
                val dialog = UCCommonTipDialog().apply {
                    setTitle(true, R.string.sdk_tips_title)
                    setMessage(dialogContent)
                    // Confirm and close both lead to hintDialogHandle, so either way of dismissing
                    // ends the flow alike.
                    setPositiveBtnText(R.string.sdk_confirm_button, object : UCCommonTipDialog.OnPositiveButtonClickListener {
                        override fun onClick(v: View?) {
                            hintDialogHandle()
                        }
                    })
                    setCloseListener(object : UCCommonTipDialog.OnCloseButtonClickListener{
                        override fun onClick(v: View?) {
                            hintDialogHandle()
                        }
                    })
                }
                UCCommonTipDialog.show(requireActivity(), dialog)

                reportEmailVerify(true, StringFog.decrypt(""))
                reportPVResult(StringFog.decrypt(""))
            }
            else -> {
                requireView().findViewById<SendButton>(R.id.btnNext)?.stop()
            }
        }
    }

    private fun reportEmailVerify(
        hasSend: Boolean,
        result: String? = null,
        errorMsg: String? = null
    ) {
        // Maps fragmentSource onto a report source name, with a fallback name for any unmatched
        // source.
        val sourceName: String = when (fragmentSource) {
            StringFog.decrypt("") -> {
                StringFog.decrypt("")
            }
            StringFog.decrypt("") -> {
                StringFog.decrypt("")
            }
            else -> {
                StringFog.decrypt("")
            }
        }
        // A back press reports an empty result name. Only sent attempts carry the named result
        // plus the optional code and message.
        val resultName = if (hasSend) StringFog.decrypt("") else ""
        reportViewModel.reportEmailVerify(sourceName, email,
            requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEmail(), resultName, result, errorMsg)
    }

    private fun reportPVResult(result: String? = null, errorMsg: String? = null) {
        reportViewModel.reportPVResult(StringFog.decrypt(""), pageNameForPV, result, errorMsg)
    }
    private fun hintDialogHandle(){
        // Decides where the flow goes after the dialog. Two sources signal emailBindVerifyLiveData
        // instead of finishing, and any other source finishes the screen.
        when(fragmentSource){
            StringFog.decrypt("") -> {
                emailViewModel.emailBindVerifyLiveData.value = true
                // Account info sync is also requested when the tagged fragment is not added, or in
                // landscape regardless of it.
                if(!isAddedFragmentByTag(StringFog.decrypt("")) || isLandscape()){
                    emailViewModel.syncAccountInfoLiveData.value = true
                }
            }
            StringFog.decrypt("") -> {
                emailViewModel.emailBindVerifyLiveData.value = true
            }
            else -> {
                finish()
            }
        }
    }

}
