/*
 * The email-and-password sign-in step of the account-switch login. It reuses the email and
 * password input views owned by the parent LoginSwitchEmailFragment, so it must run after that
 * parent has built them. Picking a saved account fills the password field with defaultPassword
 * when a stored session splits into a user id and a session id. Login then goes to verifySessionId
 * if that value is still present, or to a normal password login otherwise. The inherited flags
 * isAutoLogin, isRemoveAll, isResetPassword and currentSelectedEmail are shared by the listeners,
 * the observers and login. Editing the email away from the selected or original value posts
 * page-change option 3.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.encrypt
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "emailloginview")
open class LoginSwitchEmailSignInFragment : BaseLoginSwitchSignInFragment() {

    /**
     * Read lazily from the arguments and false when there are no arguments; it is only passed on
     * to verifySessionId.
     */
    private val needVerify by lazy { arguments?.getBoolean(StringFog.decrypt("")) ?: false }
    private var inputEmailView: EmailInputView? = null
    private var inputPasswordView: EmailPasswordView? = null
    /**
     * A snapshot of the email taken in setup, used to detect edits while no saved account is
     * selected.
     */
    private var srcEmail: String? = null

    override fun layoutId(): Int {
        return R.layout.uc_login_switch_email_sign_in
    }

    override fun setup() {
        super.setup()
        // If the parent is some other fragment, both input views stay null and every later ?. call
        // on them does nothing, but the sign-in button is still wired.
        if (parentFragment is LoginSwitchEmailFragment) {
            (parentFragment as LoginSwitchEmailFragment).let {
                inputEmailView = it.getEmailInputView()
                inputPasswordView = it.getPasswordInputView()
                srcEmail = inputEmailView?.getEmail()
                // Both inputs receive the grandparent's llSwitchAccountArea, and the password view
                // also receives this fragment's tvForgetPassword, so the grandparent's view must
                // already exist.
                parentFragment?.parentFragment?.let { root ->
                    inputEmailView?.setAutoScrollConfig(
                        root.requireView().findViewById(R.id.llSwitchAccountArea)
                    )
                    inputPasswordView?.setAutoScrollConfig(
                        root.requireView().findViewById(R.id.llSwitchAccountArea),
                        requireView().findViewById(R.id.tvForgetPassword)
                    )
                }
            }
        }

        setLastVisibleViewOpenedKeyboard(requireView().findViewById(R.id.btnSignIn))
        setLastEditText(inputPasswordView?.getEditText())

        inputEmailView?.setEmailSelectedListener(object : EmailInputView.EmailSelectedListener {
            override fun onEmailSelected(userListInfo: UserListInfo) {
                closeInput()
                setSelectedUserInfo(userListInfo)
            }
        })
        // Runs after each email edit, comparing against the selected account's email if there is
        // one, otherwise against srcEmail.
        inputEmailView?.setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
            override fun onAfterTextChanged(s: String?) {
                if (currentSelectedEmail != null) {
                    // Typing back exactly the selected email restores both flags but does not
                    // refill the password. Session login therefore still needs defaultPassword to
                    // be in the field.
                    if (!TextUtils.equals(inputEmailView?.getEmail(), currentSelectedEmail)) {
                        if (isAutoLogin) {
                            removeAutoLogin()
                        }
                        toCheckPage()
                    } else {
                        inputPasswordView?.clearFocus()
                        this@LoginSwitchEmailSignInFragment.isAutoLogin = true
                        this@LoginSwitchEmailSignInFragment.isRemoveAll = true
                    }
                } else {
                    if (!TextUtils.equals(srcEmail, inputEmailView?.getEmail())) {
                        toCheckPage()
                    }
                }
            }
        })
        inputEmailView?.setImeActionNext()
        inputEmailView?.setNextFocusEditText(inputPasswordView?.getEditText())

        showLoginInputPasswordView(inputPasswordView, true)
        // While isRemoveAll is set, one delete key press wipes the whole password, ends auto-login
        // and deletes the stored session. Clearing currentSelectedEmail makes later email edits
        // compare against srcEmail.
        inputPasswordView?.setEditTextKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (isRemoveAll) {
                        inputPasswordView?.setPassword(null)
                        isRemoveAll = false
                        isAutoLogin = false
                        removeAutoLoginSession(currentSelectedUser)
                        currentSelectedEmail = null
                    }
                    inputPasswordView?.setEditTextRequestFocus()
                }
                // Returning false lets the EditText still handle the key itself.
                return false
            }
        })
        inputPasswordView?.setImeActionDoneAndRelatedButton(requireView().findViewById(R.id.btnSignIn))

        // The button starts disabled and is linked to both fields through addRelatedEditText.
        requireView().findViewById<SendButton>(R.id.btnSignIn)?.let {
            it.setEnabled(false)
            it.addRelatedEditText(inputEmailView?.getEditText())
            it.addRelatedEditText(inputPasswordView?.getEditText())
            it.setOnClickListener {
                closeInput()
                // With no network the click only hides the keyboard.
                if (!isNetworkConnected()) {
                    return@setOnClickListener
                }
                login()
            }
        }

        initRegAndForgot()
        // Registered with the fragment itself as lifecycle owner. A reset for the selected email
        // ends auto-login, while a reset for another email loads that email into the form.
        emailViewModel.resetPasswordLiveData.observe(this@LoginSwitchEmailSignInFragment, resetPasswordObserver)
        emailViewModel.accountCheckLiveData.observe(this@LoginSwitchEmailSignInFragment, object : Observer<PassportAccountCheckResult?> {
            override fun onChanged(it: PassportAccountCheckResult?) {
                // A null value would throw here, so the emitter must post only non-null results.
                onAccountCheckResult(it!!)
            }
        })
        // A successful phone reset whose encrypted number equals the selected account's
        // encryptMobile drops the session login, because the saved password state no longer
        // applies.
        mobileViewModel.resetPasswordLiveData.observe(this@LoginSwitchEmailSignInFragment, object : Observer<PassportResetPasswordResult?> {
            override fun onChanged(it: PassportResetPasswordResult?) {
                if (it!!.isSuccess) {
                    if (!it.encryptMobile.isNullOrEmpty()) {
                        if (it.encryptMobile == currentSelectedUser?.encryptMobile) {
                            if (isAutoLogin) {
                                removeAutoLogin()
                            }
                        }
                    }
                }
            }

        })

        // A preselected user id takes precedence over autofill. If no account matches it,
        // setSelectedUserInfo returns without changing anything.
        if (!selectUserId.isNullOrEmpty()) {
            setSelectedUserInfo(inputEmailView?.findUserInfoById(selectUserId))
        } else {
            if (!autofillPassword.isNullOrEmpty()) {
                inputPasswordView?.setPassword(autofillPassword)
            }
        }
        requestEditFocusAndOpenKeyboardWhenOpen(inputPasswordView?.getEditText())
    }

    /**
     * Code 1 starts the button's progress, code 4 clears the password and leaves the button
     * unchanged, and any other code stops it.
     */
    override fun loginOperationResult(result: Int) {
        when (result) {
            1 -> {
                requireView().findViewById<SendButton>(R.id.btnSignIn)?.start()
            }
            4 -> {
                inputPasswordView?.setPassword(null)
            }
            else -> {
                requireView().findViewById<SendButton>(R.id.btnSignIn)?.stop()
            }
        }
    }

    override fun setSelectedUserInfo(selectUserInfo: UserListInfo?) {
        val email = selectUserInfo?.name
        // Nothing changes when there is no account or the account has no name.
        if (selectUserInfo == null || email == null) {
            return
        }
        currentSelectedUser = selectUserInfo
        currentSelectedEmail = email
        // Every path below sets isRemoveAll, so the first delete press after a selection clears
        // the whole password.
        val userSession: String? = getAutoLoginSession(selectUserInfo)
        if (userSession.isNullOrEmpty()) {
            inputPasswordView?.setPassword(null)
            isAutoLogin = false
            isRemoveAll = true
        } else {
            try {
                // Element 0 is the user id and element 1 is the session id. A string with no
                // separator yields one element, so reading index 1 throws and lands in the catch.
                val userIdAndSession = userSession.split(StringFog.decrypt("")).toTypedArray()
                autoUserId = userIdAndSession[0]
                autoSessionId = userIdAndSession[1]
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
                autoSessionId = null
                removeAutoLoginSession(selectUserInfo)
            }
            if (TextUtils.isEmpty(autoUserId) || TextUtils.isEmpty(autoSessionId)) {
                inputPasswordView?.setPassword(null)
                isAutoLogin = false
                isRemoveAll = true
            } else {
                // defaultPassword is a placeholder that login compares against; it is not a real
                // password.
                inputPasswordView?.setPassword(defaultPassword)
                inputPasswordView?.clearFocus()
                isAutoLogin = true
                isRemoveAll = true
            }
        }
    }

    private val resetPasswordObserver = object : Observer<PassportResetPasswordResult?> {
        override fun onChanged(it: PassportResetPasswordResult?) {
            if (it!!.isSuccess) {
                if (!it.userName.isNullOrEmpty()) {
                    // Setting isResetPassword before setEmail matters. If setEmail fires the
                    // after-text-changed listener, the resulting toCheckPage call consumes the
                    // flag and does not post a page change.
                    if (TextUtils.equals(currentSelectedEmail, it.userName)) {
                        removeAutoLogin()
                    } else {
                        isResetPassword = true
                        inputPasswordView?.setPassword(null)
                        inputEmailView?.setEmail(it.userName)
                    }
                }
            }
        }
    }

    /**
     * Clears the password and both flags, so neither session login nor the delete-key wipe applies
     * afterwards.
     */
    private fun removeAutoLogin() {
        inputPasswordView?.setPassword(null)
        isRemoveAll = false
        isAutoLogin = false
    }

    private fun toCheckPage() {
        // A one-shot skip: only the first call after a reset returns early.
        if (isResetPassword) {
            isResetPassword = false
            return
        }
        // A comparison with false also skips this when the edit text is null. The password focus
        // and keyboard are only dropped when the email field is not focused.
        if (inputEmailView?.getEditText()?.isFocused == false) {
            inputPasswordView?.getEditText()?.clearFocus()
            closeInput()
        }
        // Setting a LiveData value must happen on the main thread, which holds here because the
        // listeners run on it.
        emailViewModel.loginSwitchEmailPageChangeLiveData.value =
            LoginSwitchPageChangeOptions(3)
    }

    /**
     * The order is: report the click, check the email rule, check the password rule, block the
     * already-logged-in account, and then choose session login or password login.
     */
    private fun login() {
        reportViewModel.reportPageBtnClick(StringFog.decrypt(""), pageNameForPV)

        val email = inputEmailView?.getEmail()
        val password = inputPasswordView?.getPassword()
        if (!emailViewModel.checkEmailRule(requireActivity(), email)) {
            inputEmailView?.setTextRuleError()
            return
        }
        if (!emailViewModel.checkLoginPasswordRule(requireActivity(), password)) {
            inputPasswordView?.setTextRuleError()
            return
        }
        val loginedAccount = AccountManager.getInstance().loginedAccount
        // Outside launch login, an email equal to the logged-in name or mobile, or whose encrypted
        // form equals its encryptMobile, is refused with a toast.
        if (!isLaunchLogin) {
            if (TextUtils.equals(email, loginedAccount?.name)
                || TextUtils.equals(email, loginedAccount?.mobile)
                || TextUtils.equals(email.encrypt(), loginedAccount?.encryptMobile)
            ) {
                ToastUtil.showToastLong(requireActivity(), R.string.sdk_email_is_logged_in_tooltip)
                return
            }
        }
        // Both conditions are required. If the user retyped the password, the typed value is sent
        // even when isAutoLogin is set.
        if (isAutoLogin && TextUtils.equals(defaultPassword, password)) {
            // 免密登录
            emailViewModel.verifySessionId(
                activity, email, email, autoUserId, autoSessionId, true,
                needVerify, true, pageNameForPV
            )
        } else {
            // 常规登录
            isRemoveAll = true
            // Setting isRemoveAll first means a later delete press after this attempt clears the
            // whole password.
            emailViewModel.login(requireActivity(), email, password, pageNameForPV)
        }
    }

    /**
     * Handles the result of the checkEmail call made by the forget-password link.
     */
    private fun onAccountCheckResult(checkResult: PassportAccountCheckResult) {
        val email = inputEmailView?.getEmail()
        // A verified email opens the next fragment with the email and isLaunchLogin; an unverified
        // one shows the reset-password dialog instead.
        if (checkResult.isVerifiedFlag) {
            Bundle().apply {
                putString(StringFog.decrypt(""), email)
                putBoolean(StringFog.decrypt(""), isLaunchLogin)
                putString(
                    StringFog.decrypt(""),
                    StringFog.decrypt("")
                )
                openFragment(StringFog.decrypt(""), this)
            }
        } else {
            Bundle().apply {
                putString(StringFog.decrypt(""), email)
                // The FAQ message is used only when the typed email equals the current account's
                // name.
                val isCurrentAccount = accountViewModel.accountInfo?.name == email
                val messageResId =
                    (if (isCurrentAccount) {
                        R.string.sdk_uc_dialog_faq_message
                    } else {
                        R.string.sdk_uc_unverifyemail_hint
                    })
                ResetPwdServiceManager.showResetPwdDialog(
                    this@LoginSwitchEmailSignInFragment, this,
                    StringFog.decrypt(""), isCurrentAccount, messageResId,
                    accountViewModel.accountInfo?.name
                )
            }
        }
    }

    private fun initRegAndForgot() {
        requireView().findViewById<TextView>(R.id.tvForgetPassword)?.let {
            it.setOnClickListener {
                // Rapid repeat taps are dropped before any check or report is sent.
                if (!ThrottlerFastClicksHelper
                        .isEffectiveClick(StringFog.decrypt(""))
                ) {
                    return@setOnClickListener
                }
                closeInput()
                // The result comes back through accountCheckLiveData to onAccountCheckResult.
                emailViewModel.checkEmail(requireActivity(), inputEmailView?.getEmail(), true)
                reportViewModel.reportPageBtnClick(
                    StringFog.decrypt(""),
                    pageNameForPV
                )
            }
        }
    }
}
