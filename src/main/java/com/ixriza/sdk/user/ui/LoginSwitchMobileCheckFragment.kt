/*
 * Runs the mobile-number step of a switchable login screen. It borrows the mobile and password
 * input views owned by the parent LoginSwitchMobileFragment and wires the Next button to a chain
 * of guards that ends in an account check on the shared mobileViewModel. It then answers that view
 * model's LiveData by posting LoginSwitchPageChangeOptions codes (1, 7 or 8) instead of navigating
 * directly. inflateStub must run first, because it assigns the input views and registers the
 * observers that every later method relies on. The mobile input view's tag carries the last
 * checked encrypted mobile from one check to the next.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.encrypt
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.util.restartInput
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "mobileinputview")
class LoginSwitchMobileCheckFragment : BaseLoginSwitchCheckFragment() {
    private var inputMobileView: AreaMobileInputView? = null
    private var inputPasswordView: EmailPasswordView? = null
    /**
     * Kept in a field so the same observer instance is the one registered in inflateStub.
     */
    private val mobileOperationObserver = Observer<Int> { integer -> onMobileOperationResult(integer) }

    override fun inflateStub() {
        vsPhone?.inflate()
        // The input views are wired only under a LoginSwitchMobileFragment parent; otherwise they
        // stay null, mobile reads as null and Next starts disabled.
        if (parentFragment is LoginSwitchMobileFragment) {
            (parentFragment as LoginSwitchMobileFragment).let { fragment ->
                inputMobileView = fragment.mobileInputView
                inputMobileView?.run {
                    setImeActionDoneAndRelatedButton(requireView().findViewById(R.id.btnNext))
                    setSelectedListener(object : EmailInputView.EmailSelectedListener {
                        override fun onEmailSelected(userListInfo: UserListInfo) {
                            closeInput()
                            // Picking a saved user from the dropdown skips the account check and
                            // jumps straight to the next page through setSelectedUserInfo.
                            setSelectedUserInfo(userListInfo)
                        }
                    })
                    setEditTextFocusChangeListener(onLastEditTextFocusChangeListener)
                }
                inputPasswordView = fragment.passwordInputView
                showLoginInputPasswordView(inputPasswordView, false)
                inputPasswordView?.run {
                    // A text change in the password view, such as autofill filling both fields,
                    // goes to onAutofill, which can submit without pressing Next.
                    setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
                        override fun onAfterTextChanged(text: String?) {
                            onAutofill()
                        }
                    })
                }
                inputMobileView?.run {
                    editText?.run {
                        // If the mobile field already has focus when the stub is inflated, the
                        // input method is restarted on it.
                        if (isFocused) {
                            restartInput(inputMobileView?.editText)
                        }
                    }
                }
            }
        }
        // Next starts enabled only when a mobile is already present in the borrowed view.
        requireView().findViewById<SendButton?>(R.id.btnNext)?.isEnabled = !inputMobileView?.mobile.isNullOrEmpty()
        requireView().findViewById<SendButton?>(R.id.btnNext)?.addRelatedEditText(inputMobileView?.editText)
        requireView().findViewById<SendButton?>(R.id.btnNext)?.setOnClickListener {
            checkMobile()
        }
        requireView().findViewById<TextView?>(R.id.tvLoginForEmail)?.visibility =
            if (canChange) View.VISIBLE else View.GONE
        requireView().findViewById<TextView?>(R.id.tvLoginForEmail)?.setOnClickListener {
            closeInput()
            // Code 1 goes on loginSwitchPageChangeLiveData, the outer switcher, while codes 7 and
            // 8 use loginSwitchMobilePageChangeLiveData.
            mobileViewModel.loginSwitchPageChangeLiveData.value = LoginSwitchPageChangeOptions(1)
        }

        mobileViewModel.accountCheckLiveData.observe(
            this,
            Observer {
                mobileCheckResult -> onMobileCheckResult(mobileCheckResult)
        })

        mobileViewModel.mobileOperationResultLiveData.observe(this, mobileOperationObserver)
        setLastVisibleViewOpenedKeyboard(requireView().findViewById(R.id.tvLoginForEmail))
        setLastEditText(inputMobileView?.editText)

        // The auto-scroll container is the grandparent fragment's root view; this is skipped when
        // there is no grandparent.
        if (parentFragment?.parentFragment?.requireView() != null) {
            inputMobileView?.setAutoScrollConfig(
                parentFragment?.parentFragment?.requireView()!!,
                requireView().findViewById(R.id.tvLoginForEmail))
        }
    }

    /**
     * Guards run in order: network, privacy acceptance, format rule, then the already-logged-in
     * test; any failure returns without a request.
     */
    private fun checkMobile() {
        if (!isNetworkConnected()) {
            return
        }
        reportViewModel.reportPageBtnClick(StringFog.decrypt(""), pageNameForPV)
        // When the layout has no privacy view, acceptance is not required.
        if (requireView().findViewById<PrivacyAgreementAcceptView>(R.id.loginPrivacyTerms) != null &&
            !requireView().findViewById<PrivacyAgreementAcceptView>(R.id.loginPrivacyTerms).isAcceptPrivacyTerms) {
            return
        }

        val country = inputMobileView?.country
        val areaCode = inputMobileView?.areaCode
        val mobile = inputMobileView?.mobile
        if (!mobileViewModel.checkMobileRule(
                requireActivity(), areaCode, mobile, country?.regionCode, country?.regex)) {
            inputMobileView?.setTextRuleError()
            return
        }

        val loginedAccount = AccountManager.getInstance().loginedAccount
        // A request goes out on a launch login, or when the typed mobile matches the logged-in
        // account neither in plain nor in encrypted form; for example, typing the current
        // account's own number while switching shows the toast instead.
        if (isLaunchLogin || (!mobile.equals(loginedAccount?.mobile) &&
                    !mobile.encrypt().equals(loginedAccount?.encryptMobile))) {
            mobileViewModel.checkMobile(
                requireActivity(), areaCode, mobile, country?.regionCode,
                country?.regex)
        } else {
            ToastUtil.showToastLong(requireActivity(), R.string.sdk_mobile_is_logged_in_tooltip)
        }
    }

    private fun onMobileOperationResult(result: Int) {
        // Result 1 puts the button in its started state and locks the email link; 3 and 4 undo
        // both; any other value changes nothing.
        when (result) {
            1 -> {
                requireView().findViewById<TextView>(R.id.tvLoginForEmail)?.isEnabled = false
                requireView().findViewById<SendButton>(R.id.btnNext)?.start()
            }
            3,
            4 -> {
                requireView().findViewById<TextView>(R.id.tvLoginForEmail)?.isEnabled = true
                requireView().findViewById<SendButton>(R.id.btnNext)?.stop()
            }
        }
    }

    override fun setSelectedUserInfo(userListInfo: UserListInfo?) {
        // Only a user with a mobile is accepted; a null user or null mobile does nothing.
        userListInfo?.mobile?.run {
            currentSelectedUser = userListInfo
            mobileViewModel.loginSwitchMobilePageChangeLiveData.value = LoginSwitchPageChangeOptions(
                7, selectedUser = currentSelectedUser
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Scroll is recomputed on return only while the mobile field is focused.
        if (inputMobileView?.editText?.isFocused == true) {
            delayComputeScrollY()
        }
    }

    private fun onMobileCheckResult(mobileCheckResult: PassportAccountCheckResult) {
        // The email link was disabled by operation result 1 and is re-enabled here, whatever the
        // check outcome.
        requireView().findViewById<TextView>(R.id.tvLoginForEmail)?.isEnabled = true
        // The view's tag holds the encrypted mobile of the previous check
        val oldEncryptedMobile = inputMobileView?.tag as? String
        // An encryption failure falls back to "", so it compares as a change against any earlier
        // non-empty value.
        val encryptedMobile = try {
            inputMobileView?.mobile?.encrypt()
        } catch (e: Exception) {
            ""
        }
        // The tag is null before the first check, so the first check with a mobile counts as
        // changed and reports null as the old value.
        val changed = !oldEncryptedMobile.equals(encryptedMobile)
        // Stored before branching, so the next check compares against this mobile.
        inputMobileView?.tag = encryptedMobile

        // An existing passport leads to code 7; otherwise focus is cleared and code 8 is posted.
        // Each branch reports the change before posting, and both carry the check result.
        if (mobileCheckResult.isPassportCreated) {
            if (changed) {
                reportViewModel.reportAccountModify(
                    StringFog.decrypt(""),
                    StringFog.decrypt(""),
                    oldEncryptedMobile,
                    encryptedMobile)
            }
            mobileViewModel.loginSwitchMobilePageChangeLiveData.value = LoginSwitchPageChangeOptions(
                7, checkResult = mobileCheckResult
            )
        } else {
            inputMobileView?.editText?.clearFocus()
            if (changed) {
                reportViewModel.reportAccountModify(
                    StringFog.decrypt(""),
                    StringFog.decrypt(""),
                    oldEncryptedMobile,
                    encryptedMobile)
            }
            mobileViewModel.loginSwitchMobilePageChangeLiveData.value = LoginSwitchPageChangeOptions(
                8, checkResult = mobileCheckResult)
        }
    }

    /**
     * Runs only once both fields are non-empty, so typing into just one field never submits.
     */
    private fun onAutofill() {
        val mobile = inputMobileView?.mobile
        val password = inputPasswordView?.password

        if (mobile.isNullOrEmpty() || password.isNullOrEmpty()) {
            return
        }
        // A mobile that CheckUtil.isNumber rejects shows a toast and marks the field in error
        // instead of submitting.
        if (!CheckUtil.isNumber(mobile)) {
            ToastUtil.showToastShort(context, R.string.sdk_mobile_format_invalid_message)
            inputMobileView?.setTextRuleError()
            return
        }

        closeInput()
        inputMobileView?.clearFocus()
        // Code 7 is posted with the typed mobile and password as positional arguments, bypassing
        // checkMobile and the account check.
        mobileViewModel.loginSwitchMobilePageChangeLiveData.value = LoginSwitchPageChangeOptions(
            7, null, null, mobile, password)
    }
}
