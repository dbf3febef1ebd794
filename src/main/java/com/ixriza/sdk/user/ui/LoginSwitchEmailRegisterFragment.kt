/*
 * Builds the email registration page that sits inside a LoginSwitchEmailFragment parent and reuses
 * the parent's email and password inputs rather than its own. setup wires focus order, keyboard
 * actions and auto-scroll, and links the register button to the email, password and, when
 * verification is on, verify-code edit texts. A click on the button checks the email, then the
 * password, then the code, and stops at the first failure before calling the shared
 * emailViewModel. Two LiveData observers feed results back: one starts or stops the button's
 * progress, the other starts the code countdown.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.keyboardmonitor.getParentView
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "emailregview")
class LoginSwitchEmailRegisterFragment : BaseLoginSwitchFragment() {

    private var inputEmailView: EmailInputView? = null // 邮箱输入框
    private var inputPasswordView: EmailPasswordView? = null

    /**
     * Read lazily, once, on first use. Missing arguments or a missing key give false, which hides
     * the verify-code field and skips the code check.
     */
    private val needVerify by lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: false
    }

    override fun layoutId(): Int {
        return R.layout.uc_login_switch_email_register
    }

    override fun setup() {
        super.setup()
        setLastVisibleViewOpenedKeyboard(requireView().findViewById<SendButton>(R.id.btnReg))
        setLastEditText(requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.editText)
        val parentFragment = parentFragment
        // The parent's inputs are fetched only inside this branch, so with any other parent
        // inputEmailView stays null and the email-related calls below do nothing.
        if (parentFragment is LoginSwitchEmailFragment) {
            inputEmailView = parentFragment.getEmailInputView()
            inputEmailView?.setImeActionDoneAndRelatedButton(requireView().findViewById<SendButton>(R.id.btnReg))
            inputEmailView?.setEmailSelectedListener(object : EmailInputView.EmailSelectedListener {
                override fun onEmailSelected(userListInfo: UserListInfo) {
                    closeInput()
                    // The text-change listener is cleared before the selection is applied, so a
                    // text change made during selection cannot post option 3.
                    inputEmailView?.setEditTextAfterTextChanged(null)
                    setSelectedUserInfo(userListInfo)
                }
            })
            inputEmailView?.setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
                override fun onAfterTextChanged(text: String?) {
                    // Each edit of the email, even a single character, posts a fresh options
                    // object with 3 to the shared page-change LiveData.
                    emailViewModel.loginSwitchEmailPageChangeLiveData.value = LoginSwitchPageChangeOptions(3)
                }
            })
            inputEmailView?.setImeActionNext()
            inputPasswordView = parentFragment.getPasswordInputView()
            showLoginInputPasswordView(inputPasswordView, false)
            inputPasswordView?.setEditTextAfterTextChanged(null)
            mRootView?.let {
                // Auto-scroll relative to the title inside the container three levels above the root view
                inputEmailView?.setAutoScrollConfig(((it.parent.parent.parent) as View).getParentView(R.id.tvContentTitle))
                requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setAutoScrollConfig(((it.parent.parent.parent) as View).getParentView(R.id.tvContentTitle), requireView().findViewById<TextView>(R.id.tvPwdHint))
            }
        }
        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setDefaultVisible(true)
        // The button starts disabled. The edit texts added next are registered as its related
        // inputs, and the verify-code field is added only in the needVerify branch.
        requireView().findViewById<SendButton>(R.id.btnReg)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnReg)?.addRelatedEditText(inputEmailView?.editText)
        requireView().findViewById<SendButton>(R.id.btnReg)?.addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.editText)
        // Focus order depends on this flag: email, then code, then password when it is true, and
        // email, then password when it is false.
        if (needVerify) {
            inputEmailView?.setNextFocusEditText(requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.editText)
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.let {
                it.setImeActionNext()
                it.setNextFocusEditText(requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd).editText)
                it.visibility = View.VISIBLE
                it.setCountDownSec(60)
                // The manual send reads the email at click time, so it uses whatever is typed at
                // that moment.
                it.setSendVerifyAction {
                    closeInput()
                    emailViewModel.sendVerifyCodeForReg(requireActivity(), inputEmailView?.email)
                }
            }
            // Sends a code automatically 1000 ms after setup, reading the email when it fires.
            // runnableTaskHelper holds the pending task.
            postDelayed(1000L, {
                emailViewModel.sendVerifyCodeForReg(requireActivity(), inputEmailView?.email)
            }, runnableTaskHelper)
            requireView().findViewById<SendButton>(R.id.btnReg)?.addRelatedEditText(requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.editText)
            requestEditFocusAndOpenKeyboardWhenOpen(requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.editText)
        } else {
            // When verification is off, the code view is hidden, but registerWithEmail still reads
            // its verifyCode and passes it on.
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.visibility = View.GONE
            inputEmailView?.setNextFocusEditText(requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.editText)
            requestEditFocusAndOpenKeyboardWhenOpen(requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.editText)
        }
        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setImeActionDoneAndRelatedButton(requireView().findViewById<SendButton>(R.id.btnReg))
        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setEditTextFocusChangeListener(object : BaseInputView.EditTextFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                // The password hint shows only while the password field has focus. The event is
                // then passed to the base listener so its handling still runs.
                requireView().findViewById<TextView>(R.id.tvPwdHint)?.visibility = if (hasFocus) View.VISIBLE else View.GONE
                onLastEditTextFocusChangeListener.onFocusChange(v, hasFocus)
            }
        })
        requireView().findViewById<SendButton>(R.id.btnReg)?.setOnClickListener {
            closeInput()
            registerWithEmail()
        }
        // The fragment is the lifecycle owner, so both observers stop getting updates once the
        // fragment is destroyed.
        emailViewModel.emailOperationResultLiveData.observe(this, emailOperationObserver)
        emailViewModel.emailSendVerifyCodeLiveData.observe(this, object : Observer<Int> {
            override fun onChanged(result: Int) {
                onVerifyCodeSent(result)
            }
        })

    }

    /**
     * Kept in a field, so the same observer instance is registered in setup.
     */
    private val emailOperationObserver: Observer<Int> = object : Observer<Int> {
        override fun onChanged(result: Int) {
            onEmailOperationResult(result)
        }
    }

    /**
     * Codes 2 and 5 both start the resend countdown. The when has no else branch, so every other
     * code is ignored.
     */
    fun onVerifyCodeSent(result: Int) {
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
     * Only 1 starts the button's progress state. Every other value, 0 or negative included, stops
     * it.
     */
    fun onEmailOperationResult(result: Int) {
        if (result == 1) {
            requireView().findViewById<SendButton>(R.id.btnReg)?.start()
        } else {
            requireView().findViewById<SendButton>(R.id.btnReg)?.stop()
        }
    }

    /**
     * Reports the click before any validation, so failed attempts are reported too. On a failed
     * rule only the offending field is marked, and no register request is sent.
     */
    private fun registerWithEmail() {
        reportViewModel.reportPageBtnClick(StringFog.decrypt(""), pageNameForPV)
        val email = inputEmailView?.email
        val password = requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.password
        val verifyCode = requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.verifyCode
        if (!emailViewModel.checkEmailRule(requireActivity(), email)) {
            inputEmailView?.setTextRuleError()
            return
        }
        if (!emailViewModel.checkNewPasswordRule(requireActivity(), password)) {
            requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setTextRuleError()
            return
        }
        // The code rule applies only when needVerify is true. Otherwise any verifyCode value, null
        // included, passes through to registerWithEmail.
        if (needVerify && !emailViewModel.checkVerifyCodeRule(requireActivity(), verifyCode)) {
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setTextRuleError()
            return
        }
        emailViewModel.registerWithEmail(requireActivity(), email, password, verifyCode, pageNameForPV)
    }

    /**
     * A null user, or a user with a null name, leaves currentSelectedUser unchanged and posts
     * nothing. Otherwise option 4 is posted carrying the stored user.
     */
    override fun setSelectedUserInfo(userListInfo: UserListInfo?) {
        if (userListInfo?.name != null) {
            currentSelectedUser = userListInfo
            emailViewModel.loginSwitchEmailPageChangeLiveData.value = LoginSwitchPageChangeOptions(4, selectedUser = currentSelectedUser)
        }

    }
}
