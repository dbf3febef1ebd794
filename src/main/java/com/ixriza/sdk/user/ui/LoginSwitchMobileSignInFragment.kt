/*
 * Runs a mobile-number-and-password sign-in page that sits inside a LoginSwitchMobileFragment and
 * borrows that parent's mobile and password input widgets instead of owning its own. setup wires
 * listeners on those widgets, on the sign-in button and on two password-reset LiveData streams. It
 * then seeds the inputs from a preselected user id or, failing that, an autofill password.
 * Inherited state (currentSelectedUser, currentSelectedEmail, isAutoLogin, isRemoveAll,
 * isResetPassword, autoUserId, autoSessionId) decides whether a click verifies a stored session or
 * sends a password login. loginOperationResult drives the button's progress state.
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
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "mobileloginview")
open class LoginSwitchMobileSignInFragment: BaseLoginSwitchSignInFragment() {

    /**
     * Mobile text captured at setup; when no user is selected, the text watcher compares against
     * it so that only a real edit leaves the page.
     */
    private var srcMobile: String? = null
    /**
     * Both widget references stay null unless the parent is a LoginSwitchMobileFragment; every use
     * is null-safe, so wiring for them is then skipped.
     */
    private var inputMobileView: AreaMobileInputView? = null
    private var inputPasswordView: EmailPasswordView? = null

    /**
     * Read once, on first use; it is false when there are no arguments or the key is absent, and
     * it is passed to verifySessionId.
     */
    private val needVerify: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: false
    }

    /**
     * A reset of the currently selected number only drops the stored auto-login password; a reset
     * of another number puts that number into the mobile field.
     */
    private val resetPasswordObserver = object : Observer<PassportResetPasswordResult> {
        override fun onChanged(result: PassportResetPasswordResult) {
            if (result.isSuccess) {
                val userName = result.userName
                if (!userName.isNullOrEmpty()) {
                    if (TextUtils.equals(currentSelectedEmail, result.userName)) {
                        // remove auto login
                        removeAutoLogin()
                    } else {
                        // Set before setMobile so that the text change it triggers is swallowed by
                        // toCheckPage instead of switching pages.
                        isResetPassword = true
                        inputPasswordView?.let {
                            it.setPassword(null)
                        }
                        inputMobileView?.setMobile(result.userName)
                    }
                    // The country is applied in both branches, whether or not the reset number was
                    // the selected one.
                    inputMobileView?.let {
                        it.setCountry(result.country)
                    }
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.uc_login_switch_mobile_sign_in
    }

    override fun setup() {
        super.setup()
        // Auto-scroll also needs the grandparent's view, which is why both ancestor levels are
        // checked before findViewById.
        if (parentFragment is LoginSwitchMobileFragment) {
            val loginSwitchMobileFragment = parentFragment as LoginSwitchMobileFragment
            inputMobileView = loginSwitchMobileFragment.mobileInputView
            inputPasswordView = loginSwitchMobileFragment.passwordInputView
            srcMobile = inputMobileView?.getMobile()
            if (parentFragment?.parentFragment != null) {
                val loginSwitchAccountFragment = parentFragment!!.parentFragment
                inputMobileView?.setAutoScrollConfig(
                        loginSwitchAccountFragment!!.requireView().findViewById(
                                R.id.llSwitchAccountArea
                        )
                )
                inputPasswordView?.setAutoScrollConfig(
                        loginSwitchAccountFragment!!.requireView().findViewById(
                                R.id.llSwitchAccountArea
                        ),
                        requireView().findViewById(R.id.tvForgetPassword)
                )
            }
        }
        // The sign-in button is passed as the last view that should stay visible while the
        // keyboard is open.
        setLastVisibleViewOpenedKeyboard(requireView().findViewById(R.id.btnSignIn))
        setLastEditText(inputPasswordView?.getEditText())
        inputMobileView?.let {
            it.setSelectedListener(object : EmailInputView.EmailSelectedListener {
                override fun onEmailSelected(userListInfo: UserListInfo) {
                    closeInput()
                    setSelectedUserInfo(userListInfo)
                }
            })

            // Example: selected user 123, the user types 1234; the values differ, so auto login is
            // dropped and the page change fires. Typing back to 123 marks auto login active again
            // and arms isRemoveAll.
            it.setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
                override fun onAfterTextChanged(text: String?) {
                    if (currentSelectedEmail != null) {
                        if (!TextUtils.equals(inputMobileView?.getMobile(), currentSelectedEmail)) {
                            if (isAutoLogin) {
                                // remove auto login
                                removeAutoLogin()
                            }
                            toCheckPage()
                        } else {
                            inputPasswordView?.let { inputView ->
                                inputView.clearFocus()
                            }
                            // With isRemoveAll set, the next delete key in the password field
                            // clears the whole field instead of one character.
                            isAutoLogin = true
                            isRemoveAll = true
                        }
                    } else {
                        // With no selected user, only a difference from the mobile captured at
                        // setup counts as a change.
                        val mobileString = inputMobileView?.getMobile()
                        if (!TextUtils.equals(srcMobile, mobileString)) {
                            toCheckPage()
                        }
                    }
                }
            })

            // The IME next action moves focus to the password field.
            it.setImeActionNext()
            it.setNextFocusEditText(inputPasswordView?.getEditText())
        }

        inputPasswordView?.let { inputView ->
            showLoginInputPasswordView(inputView, true)
            // On delete while isRemoveAll is set, the placeholder password, the stored session and
            // the selection are all dropped at once. Returning false lets the delete key still
            // reach the EditText.
            inputView.setEditTextKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (isRemoveAll) {
                            inputPasswordView?.let {
                                it.setPassword(null)
                            }
                            isRemoveAll = false
                            isAutoLogin = false
                            removeAutoLoginSession(currentSelectedUser)
                            currentSelectedEmail = null
                        }
                        inputPasswordView?.setEditTextRequestFocus()
                    }
                    return false
                }
            })
            inputView.setImeActionDoneAndRelatedButton(requireView().findViewById<SendButton>(R.id.btnSignIn))
        }

        // The button starts disabled, and both edit texts are registered with it.
        val btnSignIn = requireView().findViewById<SendButton>(R.id.btnSignIn)
        btnSignIn?.let {
            it.isEnabled = false
        }
        btnSignIn?.addRelatedEditText(inputMobileView?.getEditText())
        btnSignIn?.addRelatedEditText(inputPasswordView?.getEditText())
        btnSignIn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeInput()
                // With no network, a click only hides the keyboard.
                if (!isNetworkConnected()) return
                login()
            }
        })

        initRegAndForgot()

        /**
         * 手机号码找回密码成功后
         */
        mobileViewModel.resetPasswordLiveData.observe(this, resetPasswordObserver)
        // After an email reset, auto login is dropped only when the reset name matches the
        // selected user's name and auto login is active; the inputs are otherwise left alone.
        emailViewModel.resetPasswordLiveData.observe(this, object : Observer<PassportResetPasswordResult> {
            override fun onChanged(result: PassportResetPasswordResult) {
                if (result.isSuccess) {
                        val userName = result.userName
                        if (!userName.isNullOrEmpty()) {
                            if (result.userName == currentSelectedUser?.name && isAutoLogin) {
                                // remove auto login
                                removeAutoLogin()
                            }
                        }
                }
            }
        })

        // A preselected user id wins over autofill. The country is cleared first, and
        // setSelectedUserInfo then sets it from the user's region code, or leaves it null when no
        // user is found.
        if (!selectUserId.isNullOrEmpty()) {
            inputMobileView?.let {
                it.setCountry(null)
            }
            val selectUser = inputMobileView?.findUserInfoById(selectUserId)
            setSelectedUserInfo(selectUser)
        } else if (!autofillPassword.isNullOrEmpty()) {
            val currentCountry = CountryManager.getInstance().getCacheCountry()
            inputMobileView?.let {
                it.setCountry(currentCountry)
            }
            inputPasswordView?.let {
                it.setPassword(autofillPassword)
            }
        }

        // Focus and keyboard go to the password field, since the mobile may already be filled.
        requestEditFocusAndOpenKeyboardWhenOpen(inputPasswordView?.getEditText())
    }

    /**
     * Code 1 starts the button's progress; code 4 only clears the password and leaves the button
     * as it is; any other code stops the button.
     */
    override fun loginOperationResult(result: Int) {
        when(result) {
            1 -> {
                val sendButton = requireView().findViewById<SendButton>(R.id.btnSignIn)
                sendButton?.start()
            }
            4 -> {
                inputPasswordView?.setPassword(null)
            }
            else -> {
                val sendButton = requireView().findViewById<SendButton>(R.id.btnSignIn)
                sendButton?.stop()
            }
        }
    }

    /**
     * A user without a mobile only resets the country. Otherwise the stored session string is
     * split on a separator into a user id and a session id.
     */
    override fun setSelectedUserInfo(userListInfo: UserListInfo?) {
        if (userListInfo?.mobile != null) {
            currentSelectedUser = userListInfo
            currentSelectedEmail = userListInfo.mobile
            val autoLoginSession = getAutoLoginSession(userListInfo)
            if (TextUtils.isEmpty(autoLoginSession)) {
                inputPasswordView?.setPassword(null)
                isAutoLogin = false
                isRemoveAll = true
            } else {
                try {
                    // Example: a session with no separator yields one part, so get(1) throws; the
                    // catch nulls autoSessionId and deletes the stored session, which leads to the
                    // empty-field branch below.
                    autoUserId = autoLoginSession?.split(StringFog.decrypt(""))?.get(0)
                    autoSessionId = autoLoginSession?.split(StringFog.decrypt(""))?.get(1)
                } catch (e: Exception) {
                    LogUtil.e(Log.getStackTraceString(e))
                    autoSessionId = null
                    removeAutoLoginSession(userListInfo)
                }

                if (TextUtils.isEmpty(autoUserId) || TextUtils.isEmpty(autoSessionId)) {
                    inputPasswordView?.setPassword(null)
                    isAutoLogin = false
                    isRemoveAll = true
                } else {
                    // defaultPassword is shown as a placeholder; login compares the field against
                    // it to choose session verification over a password login.
                    inputPasswordView?.setPassword(defaultPassword)
                    inputPasswordView?.clearFocus()
                    isAutoLogin = true
                    isRemoveAll = true
                }
            }

            // The country comes from the user's region code and is set whether or not auto login
            // was restored.
            val country = CountryManager.getInstance().getCountryByRegionCode(userListInfo.regionCode)
            inputMobileView?.let {
                it.setCountry(country)
            }
        } else {
            inputMobileView?.let {
                it.setCountry(null)
            }
        }
    }

    /**
     * The mobile, region code and area code are bundled only when a mobile is typed. The encrypted
     * mobile is added only when the typed mobile equals the selected user's mobile; the remaining
     * two entries are always added.
     */
    private fun initRegAndForgot() {
        val tvForgetPacks = requireView().findViewById<TextView>(R.id.tvForgetPassword)
        tvForgetPacks?.setOnClickListener {
            closeInput()
            val bundle = Bundle()
            val mobile = inputMobileView?.getMobile()
            if (!mobile.isNullOrEmpty()) {
                bundle.putString(StringFog.decrypt(""), mobile)
                bundle.putString(StringFog.decrypt(""), currentSelectedUser?.regionCode)
                bundle.putString(StringFog.decrypt(""), inputMobileView?.getAreaCode())
                if (TextUtils.equals(mobile, currentSelectedUser?.mobile)) {
                    bundle.putString(StringFog.decrypt(""), currentSelectedUser?.encryptMobile ?: "")
                }
            }
            bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
            bundle.putBoolean(StringFog.decrypt(""), isLaunchLogin)
            openFragment(StringFog.decrypt(""), bundle)
            reportViewModel.reportPageBtnClick(StringFog.decrypt(""), pageNameForPV)
        }
    }

    /**
     * This clears the placeholder password and disarms both flags, but it leaves the stored
     * session and the selected user in place.
     */
    private fun removeAutoLogin() {
        inputPasswordView?.setPassword(null)
        isRemoveAll = false
        isAutoLogin = false
    }

    /**
     * The reset flag is a one-shot: it skips exactly one page change and is then cleared.
     */
    private fun toCheckPage() {
        if (isResetPassword) {
            isResetPassword = false
            return
        }
        inputMobileView?.let {
            // An unfocused mobile field means a programmatic change, so password focus and the
            // keyboard are released before the page switches.
            it.getEditText()?.let { editText ->
                if (!editText.isFocused) {
                    inputPasswordView?.getEditText()?.clearFocus()
                    closeInput()
                }
            }
        }
        mobileViewModel.loginSwitchMobilePageChangeLiveData.value = LoginSwitchPageChangeOptions(6)
    }

    /**
     * Checks run in order: the mobile rule, which is skipped for the selected user's own number;
     * the password rule; then the already-logged-in guard. Only after all three pass is a request
     * sent.
     */
    private fun login() {
        reportViewModel.reportPageBtnClick(StringFog.decrypt(""), pageNameForPV)
        val mobile = inputMobileView?.getMobile()
        val password = inputPasswordView?.getPassword()

        if (!TextUtils.equals(mobile, currentSelectedUser?.mobile)) {
            val ruleResult = mobileViewModel.checkMobileRuleForLogin(requireActivity(), mobile)
            if (!ruleResult) {
                inputMobileView?.setTextRuleError()
                return
            }
        }
        val passwordRuleResult = mobileViewModel.checkLoginPasswordRule(requireActivity(), password)
        if (!passwordRuleResult) {
            inputPasswordView?.setTextRuleError()
            return
        }

        val account = AccountManager.getInstance().loginedAccount
        // Both plain and encrypted forms are compared, since the stored account may carry either
        // one; launch logins skip this guard.
        if (!isLaunchLogin && (TextUtils.equals(mobile, account?.mobile) || TextUtils.equals(mobile.encrypt(), account?.encryptMobile))) {
            ToastUtil.showToastLong(requireActivity(), R.string.sdk_mobile_is_logged_in_tooltip)
            return
        }

        // Session verification is used only while auto login is active and the field still holds
        // the placeholder unchanged.
        if (isAutoLogin && TextUtils.equals(defaultPassword, password)) {
            mobileViewModel.verifySessionId(
                    activity,
                    currentSelectedUser?.encryptMobile,
                    currentSelectedUser?.mobile,
                    autoUserId,
                    autoSessionId,
                    true,
                    needVerify, true, pageNameForPV)
        } else {
            // Armed so that a later delete after a failed attempt wipes the whole password.
            isRemoveAll = true
            if (TextUtils.equals(mobile, currentSelectedUser?.mobile)) {
                // A selected user logs in with its stored encrypted mobile and a false flag; a
                // typed number is sent in both mobile slots with a true flag.
                mobileViewModel.login(requireActivity(), false,"", currentSelectedUser?.encryptMobile, currentSelectedUser?.mobile, password, pageNameForPV)
            } else {
                mobileViewModel.login(requireActivity(), true, "", mobile, mobile, password, pageNameForPV)
            }
        }
    }
}
