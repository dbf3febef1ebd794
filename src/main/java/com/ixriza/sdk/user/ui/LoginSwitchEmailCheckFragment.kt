/*
 * Drives the email step of a login switch flow: when the stub is inflated it wires the parent's
 * email and password inputs, the next button and a phone-login link, then validates the typed
 * email and asks the shared email view model to check it. The view model answers through LiveData.
 * Operation-state values toggle the button's progress and the phone link, and account-check
 * results become a page-change request on loginSwitchEmailPageChangeLiveData. Autofilling both
 * fields or picking a listed user skips the check and posts the page change directly. inflateStub
 * needs the fragment's view and parent to exist, since it calls requireView and reads
 * parentFragment.
 */
package com.ixriza.sdk.user.ui

import android.text.TextUtils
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
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.util.restartInput
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "emailinputview")
internal class LoginSwitchEmailCheckFragment : BaseLoginSwitchCheckFragment() {
    /**
     * Both views come from the parent LoginSwitchEmailFragment and are borrowed here; they stay
     * null under any other parent, so every later use goes through safe calls.
     */
    private var inputEmailView: EmailInputView? = null
    private var inputPasswordView: EmailPasswordView? = null

    override fun inflateStub() {
        vsEmail?.inflate()

        // Only a LoginSwitchEmailFragment parent supplies the inputs; with another parent the
        // email stays null, so the next button starts disabled and the email rule check gets null.
        if (parentFragment is LoginSwitchEmailFragment) {
            val parentFragment = parentFragment as LoginSwitchEmailFragment

            inputEmailView = parentFragment.getEmailInputView()
            inputEmailView?.setImeActionDoneAndRelatedButton(requireView().findViewById(R.id.btnNext))
           inputEmailView?.setEmailSelectedListener(object :EmailInputView.EmailSelectedListener{
               override fun onEmailSelected(userListInfo: UserListInfo) {
                   closeInput()
                   setSelectedUserInfo(userListInfo)
               }
           })
            inputEmailView?.setEditTextFocusChangeListener(onLastEditTextFocusChangeListener)
            inputPasswordView = parentFragment.getPasswordInputView()
            showLoginInputPasswordView(inputPasswordView, false)
            // Every password change runs onAutofill, so a filled password next to a valid email
            // moves on without pressing next.
            inputPasswordView?.setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
                override fun onAfterTextChanged(text: String?) {
                    onAutofill()
                }

            })
            // Input is restarted only when the email field already holds focus, so the keyboard is
            // refreshed for the field being edited.
            if (inputEmailView?.editText != null && inputEmailView?.editText?.isFocused == true) {
                restartInput(inputEmailView?.editText)
            }
        }

        if (requireView().findViewById<SendButton>(R.id.btnNext) != null) {
            // This sets only the starting state: an empty or null email leaves the button
            // disabled.
            requireView().findViewById<SendButton>(R.id.btnNext).isEnabled = !TextUtils.isEmpty(inputEmailView?.email)
        }

        if (requireView().findViewById<SendButton>(R.id.btnNext) != null) {
            requireView().findViewById<SendButton>(R.id.btnNext)
                .addRelatedEditText(inputEmailView?.editText)
        }
        if (requireView().findViewById<SendButton>(R.id.btnNext) != null) {
            requireView().findViewById<SendButton>(R.id.btnNext)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        checkEmail()
                    }

                })
        }

        if(requireView().findViewById<TextView>(R.id.tvLoginForPhone) != null) {
            requireView().findViewById<TextView>(R.id.tvLoginForPhone).visibility = if (canChange) View.VISIBLE else View.GONE
        }
        if(requireView().findViewById<TextView>(R.id.tvLoginForPhone) != null) {
            requireView().findViewById<TextView>(R.id.tvLoginForPhone).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    closeInput()
                    // switch to the phone login page
                    emailViewModel!!.loginSwitchPageChangeLiveData.value =
                        LoginSwitchPageChangeOptions(2)
                }
            })
        }
        // Both observers use the fragment as lifecycle owner; account-check results go to
        // onEmailCheckResult and operation states go to onEmailOperationResult.
        emailViewModel!!.accountCheckLiveData.observe(this, object :Observer<PassportAccountCheckResult> {
            override fun onChanged(accountCheckResult: PassportAccountCheckResult) {
                onEmailCheckResult(accountCheckResult)
            }
        })
        emailViewModel!!.emailOperationResultLiveData.observe(this, emailOperationObserver)
        setLastVisibleViewOpenedKeyboard(requireView().findViewById(R.id.tvLoginForPhone))
        setLastEditText(inputEmailView?.editText)
        // Auto-scroll needs the grandparent's root view, so it is set up only when both ancestors
        // and the email view exist.
        if (parentFragment != null && parentFragment!!.parentFragment != null && inputEmailView != null) {
            inputEmailView!!.setAutoScrollConfig(
                parentFragment!!.parentFragment!!.requireView(),
                requireView().findViewById<TextView?>(R.id.tvLoginForPhone)
            )
        }
    }

    /**
     * Returns quietly while either field is empty and shows a rule error when the email fails
     * checkEmailRule. Otherwise it hides the keyboard, drops focus and posts option 4 with the
     * email and password, with no server account check.
     */
    private fun onAutofill() {
        val email = inputEmailView?.email
        val password = inputPasswordView?.password
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            return
        }
        if (!emailViewModel!!.checkEmailRule(
                requireActivity(), email
            )
        ) {
            inputEmailView?.setTextRuleError()
            return
        }

        closeInput()
        inputEmailView?.clearFocus()
        emailViewModel!!.loginSwitchEmailPageChangeLiveData.value =
            LoginSwitchPageChangeOptions(
                4,
                null,
                null,
                email,
                password)
    }

    /**
     * The guards run in order: network, click report, privacy acceptance, email rule, then the
     * already-logged-in account. Only past all of them does the view model's checkEmail start, and
     * its answers arrive through the two observers. The click is reported before the privacy
     * check, so a press with the terms unaccepted is still reported.
     */
    private fun checkEmail() {
        if (!isNetworkConnected()) {
            return
        }
        reportViewModel!!.reportPageBtnClick(StringFog.decrypt(""), pageNameForPV)
        val privacyTerms = requireView().findViewById<PrivacyAgreementAcceptView>(R.id.loginPrivacyTerms)
        // A missing privacy view counts as accepted; only a present view whose terms are not
        // accepted blocks the check.
        if (privacyTerms != null && !privacyTerms.isAcceptPrivacyTerms) {
            return
        }
        val email = inputEmailView?.email
        if (!emailViewModel!!.checkEmailRule(requireActivity(), email)) {
            inputEmailView?.setTextRuleError()
            return
        }
        val instance = AccountManager.getInstance()
        val loginedAccount = instance.loginedAccount
        // Outside launch login, typing the name of the account already logged in shows a toast
        // instead of starting a check.
        if (!isLaunchLogin && TextUtils.equals(email, loginedAccount?.name)) {
            ToastUtil.showToastLong(requireActivity(), R.string.sdk_email_is_logged_in_tooltip)
            return
        }
        emailViewModel!!.checkEmail(requireActivity(), email)
    }

    private val emailOperationObserver: Observer<Int?> = object : Observer<Int?> {
        override fun onChanged(integer: Int?) {
            // A null value throws here, because it is forced to Int.
            onEmailOperationResult(integer!!)
        }
    }

    /**
     * Any value other than 1 ends the busy state: the phone link is enabled again and the button's
     * stop() runs. A value of 1 disables the link and calls start(), so the page can't be switched
     * while a request runs.
     */
    private fun onEmailOperationResult(result: Int) {
        // 1 means the email operation is still in progress
        if (result != 1) {
            if(requireView().findViewById<TextView>(R.id.tvLoginForPhone) != null) {
                requireView().findViewById<TextView>(R.id.tvLoginForPhone).isEnabled = true
            }
            if(requireView().findViewById<SendButton>(R.id.btnNext) != null) {
                requireView().findViewById<SendButton>(R.id.btnNext).stop()
            }
        } else {
            if(requireView().findViewById<TextView>(R.id.tvLoginForPhone) != null) {
                requireView().findViewById<TextView>(R.id.tvLoginForPhone).isEnabled = false
            }
            if(requireView().findViewById<SendButton>(R.id.btnNext) != null) {
                requireView().findViewById<SendButton>(R.id.btnNext).start()
            }
        }
    }

    /**
     * A selection without a name is ignored. Otherwise the user is kept in currentSelectedUser and
     * posted as option 4 with no email or password, which skips the account check.
     */
    override fun setSelectedUserInfo(selectedUser: UserListInfo?) {
        if (selectedUser?.name != null) {
            currentSelectedUser = selectedUser
            emailViewModel!!.loginSwitchEmailPageChangeLiveData
                .setValue(
                    LoginSwitchPageChangeOptions(
                        4,
                        null,
                       currentSelectedUser)
                )
        }
    }

    override fun onResume() {
        super.onResume()
            // The scroll is computed again after resume only when the email field still has focus.
            if (inputEmailView != null && inputEmailView?.editText != null && inputEmailView?.editText?.isFocused == true) {
                delayComputeScrollY()
            }

    }

    /**
     * The phone link, disabled while busy, is enabled again on every result.
     */
    private fun onEmailCheckResult(emailCheckResult: PassportAccountCheckResult) {
        if(requireView().findViewById<TextView>(R.id.tvLoginForPhone) != null) {
            requireView().findViewById<TextView>(R.id.tvLoginForPhone).isEnabled = true
        }
        // the tag keeps the last checked email
        val oldEmail = inputEmailView?.tag as? String
        val newEmail = inputEmailView?.email
        // The tag is compared with the current email. On the first check the tag is null, so any
        // non-null email counts as changed. Checking the same email twice reports the change only
        // once.
        val changed = !TextUtils.equals(oldEmail, newEmail)
        inputEmailView?.tag = newEmail
        // A created passport posts option 4 with the result. Otherwise the email field loses focus
        // and option 5 is posted. Both branches report a changed email before posting.
        if (emailCheckResult.isPassportCreated) {
            if (changed) {
                reportViewModel!!.reportAccountModify(
                    StringFog.decrypt(""),
                    StringFog.decrypt(""),
                    oldEmail,
                    newEmail)
            }
            emailViewModel!!.loginSwitchEmailPageChangeLiveData
                .setValue(
                    LoginSwitchPageChangeOptions(
                        4,
                        emailCheckResult))
        } else {
            inputEmailView?.editText?.clearFocus()
            if (changed) {
                reportViewModel!!.reportAccountModify(
                    StringFog.decrypt(""),
                    StringFog.decrypt("") ,
                    oldEmail,
                    newEmail)
            }
            emailViewModel!!.loginSwitchEmailPageChangeLiveData
                .setValue(LoginSwitchPageChangeOptions(
                            5,
                            emailCheckResult)
                )
        }
    }

}
