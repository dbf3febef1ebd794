/*
 * Runs the second step of binding an email to the account. The email comes in through the fragment
 * arguments and is shown read-only, and the page then asks for a password, a verify code or both,
 * chosen by boolean flags in those same arguments. setup reads the flags, links the inputs to the
 * bind button and the keyboard actions, and observes the view model's bind and account-check
 * results. The bind button runs bindWithEmail, which checks the input locally before calling the
 * view model. Results come back through onBindResult, onAccountCheckResult and the base-class
 * callbacks; the isCheckEmail flag ties the forgot-password click to the next
 * onEmailOperationResult.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "emailbindview")
internal class BindEmailStepTwoFragment : BaseEmailFragment() {

    override fun layoutId(): Int {
        return R.layout.uc_bind_step_two_view
    }

    /**
     * Set once in setup from the arguments and never edited afterwards. It is used for the
     * read-only field, code sending, the bind request, the account check and the success toast.
     */
    private var email: String = ""

    /**
     * super.setup runs first, so the base-class members used below (view models,
     * commonEditTextFocusChangeListener, runnableTaskHelper) are ready before any wiring.
     */
    override fun setup() {
        super.setup()
        hideTitle()
        requireView().findViewById<TextView>(R.id.tvContentTitle)?.let {
            it.text = getStringById(this, R.string.sdk_bind_account_for_email_title)
        }
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            finish()
        }
        setLastVisibleViewOpenedKeyboard(requireView().findViewById<SendButton>(R.id.btnBind))

        // Flag defaults when absent: needVerifyCode false, needEnterPassword true, oldRegexPwd
        // false, isBind false. So a fragment opened without arguments shows only the password
        // field, checked against the new rule.
        email = arguments?.getString(StringFog.decrypt("")) ?: ""
        val needVerifyCode = arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
        val needEnterPassword = arguments?.getBoolean(StringFog.decrypt(""), true) ?: true
        val oldRegexPwd = arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
        val isBind = arguments?.getBoolean(StringFog.decrypt(""), false) ?: false

        // The email field is filled, locked and collapsed. The user can only confirm this address,
        // not change it.
        requireView().findViewById<EmailInputView>(R.id.llEmail)?.setEmail(email)
        requireView().findViewById<EmailInputView>(R.id.llEmail)?.setCanEditable(false)
        requireView().findViewById<EmailInputView>(R.id.llEmail)?.toggleExpand(false)
        // The button starts disabled; the edit texts registered below with addRelatedEditText are
        // the ones linked to it.
        requireView().findViewById<SendButton>(R.id.btnBind)?.isEnabled = false
        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setDefaultVisible(true)

        // Hint choice: old rule and isBind gives the email hint; old rule without isBind gives the
        // bound hint; the new rule always gives the switch-account title, whatever isBind is.
        if (oldRegexPwd) {
            if (isBind) {
                requireView().findViewById<TextView>(R.id.tvBindPwdHint)?.text = getStringById(
                    this,
                    R.string.sdk_uc_bind_Account_email_hint
                )
            } else {
                requireView().findViewById<TextView>(R.id.tvBindPwdHint)?.text = getStringById(
                    this,
                    R.string.sdk_uc_bind_Account_Bound_hint
                )
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvBindPwdHint)?.text = getStringById(
                this,
                R.string.sdk_uc_switchaccount_title
            )
        }
        // Forgot-password is offered only in old-rule mode.
        requireView().findViewById<TextView>(R.id.tvForgetPassword)?.visibility = if (oldRegexPwd) View.VISIBLE else View.GONE
        requireView().findViewById<SendButton>(R.id.btnBind)?.setOnClickListener {
            closeInput()
            bindWithEmail(needEnterPassword, needVerifyCode, oldRegexPwd)
        }
        requireView().findViewById<TextView>(R.id.tvForgetPassword)?.setOnClickListener {
            closeInput()
            // Repeated fast taps on the same key are dropped before reporting or any network call.
            if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                return@setOnClickListener
            }
            reportViewModel.reportPageBtnClick(StringFog.decrypt(""), pageNameForPV)
            // The flag must be set before checkEmail so the next onEmailOperationResult returns
            // early instead of starting or stopping the bind button. The outcome itself arrives
            // through accountCheckLiveData.
            isCheckEmail = true
            emailViewModel.checkEmail(requireActivity(), email, true)
        }
        if (needEnterPassword) {
            requireView().findViewById<SendButton>(R.id.btnBind)?.addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.editText)
            requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setEditTextFocusChangeListener(object : BaseInputView.EditTextFocusChangeListener {
                override fun onFocusChange(editText: View, hasFocus: Boolean) {
                    // In new-rule mode the rule hint shows only while the password field has
                    // focus. Old-rule mode never toggles it. The common listener still runs in
                    // both cases.
                    if (!oldRegexPwd) {
                        requireView().findViewById<TextView>(R.id.tvPwdHint)?.visibility = if (hasFocus) View.VISIBLE else View.GONE
                    }
                    commonEditTextFocusChangeListener.onFocusChange(editText, hasFocus)
                }
            })
        } else {
            // With no password step, only the verify code is collected, and bindWithEmail takes
            // the no-password branch.
            requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.visibility = View.GONE
        }
        if (needVerifyCode) {
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.visibility = View.VISIBLE
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
            requireView().findViewById<SendButton>(R.id.btnBind)?.addRelatedEditText(requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.editText)
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setSendVerifyAction {
                closeInput()
                sendVerifyCode()
            }
            // Send the first code automatically once the page is shown
            postDelayed(1000L, { sendVerifyCode() }, runnableTaskHelper)
        } else {
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.visibility = View.GONE
        }
        // With both fields, the code field's Next action moves focus to the password field. The
        // password field's Done action is tied to the bind button, so the password is the last
        // input. With a single field, that field gets Done and becomes the last input.
        if (needEnterPassword && needVerifyCode) {
            requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setImeActionDoneAndRelatedButton(requireView().findViewById(R.id.btnBind))
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setImeActionNext()
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setNextFocusEditText(requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.editText)
            setLastEditText(requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.editText)
        } else if (needEnterPassword) {
            requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setImeActionDoneAndRelatedButton(requireView().findViewById(R.id.btnBind))
            setLastEditText(requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.editText)
        } else if (needVerifyCode) {
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setImeActionDoneAndRelatedButton(requireView().findViewById(R.id.btnBind))
            setLastEditText(requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.editText)
        }
        // Both observers use the fragment as lifecycle owner, so results stop arriving once it is
        // destroyed.
        emailViewModel.emailBindLiveData.observe(this, Observer {
            onBindResult(it)
        })
        emailViewModel.accountCheckLiveData.observe(this, Observer {
            onAccountCheckResult(it)
        })
        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.let {
            it.setAutoScrollConfig(requireView().findViewById<LinearLayout>(R.id.llRoot), requireView().findViewById<TextView>(R.id.tvPwdHint))
        }
    }

    /**
     * Checks run in order (password first, then verify code), and the first failure marks its
     * field and returns without any request. Example: needEnterPassword false and needVerifyCode
     * true checks only the code, then calls bindWithEmailNotVerifyPwd with a blank password.
     */
    private fun bindWithEmail(
        needEnterPassword: Boolean,
        needVerifyCode: Boolean,
        oldRegexPwd: Boolean
    ) {
        reportViewModel.reportPageBtnClick(StringFog.decrypt(""), pageNameForPV)
        // Missing views give blank strings. This matters only for steps that are enabled, since
        // disabled steps are never checked.
        val pwd = requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getPassword() ?: ""
        val verifyCode = requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode() ?: ""
        var passwordChecked = true
        var verifyCodeChecked = true
        if (needEnterPassword) {
            // oldRegexPwd picks which password rule applies. It is also passed on to the bind
            // call.
            if (oldRegexPwd) {
                passwordChecked = emailViewModel.checkOldPasswordRule(requireActivity(), pwd)
            } else {
                passwordChecked = emailViewModel.checkNewPasswordRule(requireActivity(), pwd)
            }
            if (!passwordChecked) {
                requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setTextRuleError()
                return
            }
        }
        if (needVerifyCode) {
            verifyCodeChecked = emailViewModel.checkVerifyCodeRule(requireActivity(), verifyCode)
            if (!verifyCodeChecked) {
                requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setTextRuleError()
                return
            }
        }
        // The password branch also sends the verify code. It is blank unless needVerifyCode is
        // set.
        if (needEnterPassword) {
            emailViewModel.bindWithEmail(
                requireActivity(),
                email,
                pwd,
                verifyCode,
                oldRegexPwd,
                pageNameForPV
            )
        } else {
            emailViewModel.bindWithEmailNotVerifyPwd(
                requireActivity(),
                email,
                "",
                verifyCode,
                pageNameForPV
            )
        }
    }

    /**
     * Codes 2 and 5 both start the code view's countdown. Every other code leaves the view as it
     * is.
     */
    override fun onVerifyCodeSent(result: Int) {
        when (result) {
            2 -> {
                requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
            }
            5 -> {
                requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
            }
        }
    }

    /**
     * A pending forgot-password check consumes this call once and clears the flag. Otherwise
     * result 1 starts the bind button and any other value stops it.
     */
    override fun onEmailOperationResult(result: Int) {
        if (isCheckEmail) {
            isCheckEmail = false
            return
        }
        if (result != 1) {
            requireView().findViewById<SendButton>(R.id.btnBind)?.stop()
        } else {
            requireView().findViewById<SendButton>(R.id.btnBind)?.start()
        }
    }

    private fun sendVerifyCode() {
        emailViewModel.sendVerifyCodeForBind(requireActivity(), email)
    }

    /**
     * A false result is ignored. On success, an account whose email is not yet verified gets a
     * dialog offering verification. A null accountInfo, or an already verified email, gets the
     * success toast and a true value on emailBindVerifyLiveData.
     */
    private fun onBindResult(bindResult: Boolean) {
        if (!bindResult) {
            return
        }
        val accountInfo = accountViewModel.accountInfo
        if (accountInfo != null && !accountInfo.hasEmailVerified()) {
            val ucCommonTipDialog = UCCommonTipDialog()
            ucCommonTipDialog.setTitle(true, R.string.sdk_tips_title)
            ucCommonTipDialog.setMessage(R.string.sdk_uc_dialog_bootVerify_message)
            ucCommonTipDialog.setPositiveBtnText(R.string.sdk_uc_btn_verify, object : UCCommonTipDialog.OnPositiveButtonClickListener {
                override fun onClick(view: View?) {
                    hideNavigation()
                    val bundle = Bundle()
                    bundle.putString(StringFog.decrypt(""), accountInfo?.name)
                    bundle.putString(
                        StringFog.decrypt(""),
                        StringFog.decrypt("")
                    )
                    openFragment(
                        StringFog.decrypt(""),
                        bundle
                    )
                    reportViewModel.reportEmailVerifyForGuide(
                        StringFog.decrypt(""),
                        StringFog.decrypt(""),
                        accountInfo?.name
                    )
                }
            })
            // Refusing and closing both go through reportCancelEmailVerify, which also posts true
            // to emailBindVerifyLiveData. Declining verification therefore ends the same way as
            // the toast branch, apart from the report.
            ucCommonTipDialog.setNegativeBtnText(R.string.sdk_uc_refused_button, object : UCCommonTipDialog.OnNegativeButtonClickListener {
                override fun onClick(view: View?) {
                    reportCancelEmailVerify(
                        StringFog.decrypt(""),
                        StringFog.decrypt("")
                    )
                }
            })
            ucCommonTipDialog.setCloseListener(object : UCCommonTipDialog.OnCloseButtonClickListener {
                override fun onClick(view: View?) {
                    reportCancelEmailVerify(
                        StringFog.decrypt(""),
                        StringFog.decrypt("")
                    )
                }
            })
            UCCommonTipDialog.show(requireActivity(), ucCommonTipDialog)
        } else {
            ToastUtil.showToastShort(
                requireActivity(),
                StringUtil.documentReplace(getStringById(this, R.string.sdk_uc_bind_email_suc), email)
            )
            // postValue is used so observers are notified through the main-thread queue.
            emailViewModel.emailBindVerifyLiveData.postValue(true)
        }
    }

    /**
     * Reads the name from the base-class accountInfo, not from the local copy used in
     * onBindResult.
     */
    private fun reportCancelEmailVerify(optSource: String, optType: String) {
        hideNavigation()
        emailViewModel.emailBindVerifyLiveData.postValue(true)
        reportViewModel.reportEmailVerifyForGuide(
            optSource,
            optType,
            accountInfo?.name
        )
    }

    /**
     * A verified email opens the next fragment with the email in the bundle. An unverified one
     * shows the reset-password dialog with the unverified-email hint and the account name.
     */
    private fun onAccountCheckResult(checkResult: PassportAccountCheckResult) {
        val bundle = Bundle()
        bundle.putString(StringFog.decrypt(""), email)
        if (checkResult.isVerifiedFlag) {
            bundle.putString(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            openFragment(StringFog.decrypt(""), bundle)
        } else {
            ResetPwdServiceManager.showResetPwdDialog(
                this, bundle,
                StringFog.decrypt(""),
                false,
                R.string.sdk_uc_unverifyemail_hint,
                accountInfo?.name
            )
        }
    }

    /**
     * A one-shot flag: set by the forgot-password click and cleared by the first
     * onEmailOperationResult that follows.
     */
    private var isCheckEmail = false
}
