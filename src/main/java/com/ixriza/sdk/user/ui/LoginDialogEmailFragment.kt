/*
 * Runs the email step of a login dialog. The user types or picks an address, and the fragment
 * either validates it and asks EmailViewModel to check the account, or routes onward at once when
 * a saved account is picked or autofill fills both email and password. Both view models are scoped
 * to the host activity, and EmailViewModel's results come back through the two LiveData observers
 * registered in setup. One result stream switches the Next button between start and stop. The
 * other builds a Bundle, hides the parent fragment and opens the next route through RouteUtil.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailInputEnableAutofillView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel

class LoginDialogEmailFragment : BaseFragment() {

    /**
     * Scoped to requireActivity(), so fragments of the same activity share this instance, and a
     * new observer receives whatever value its LiveData already holds.
     */
    private val emailViewModel: EmailViewModel by viewModels({requireActivity()})

    /**
     * Activity-scoped as well, and used here to report the Next click.
     */
    internal val reportViewModel: AnalyticsReportViewModel by viewModels({
        requireActivity()
    })

    override fun layoutId(): Int {
        return R.layout.uc_login_dialog_email
    }

    /**
     * Every lookup uses view!!, so this must run while the fragment's view exists or it throws.
     */
    override fun setup() {
        view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.toggleExpand(true)
        view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setImeActionDoneAndRelatedButton(view!!.findViewById(R.id.btnNext))
        view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setEmailSelectedListener(object : EmailInputView.EmailSelectedListener{
            override fun onEmailSelected(userListInfo: UserListInfo) {
                closeInput()
                setSelectedUserInfo(userListInfo)
            }
        })
        view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setShowPopupListMaxCount(3.5f)

        // When autofill supplies both email and password, go straight to login
        view!!.findViewById<EditText>(R.id.etAutofillPassword)?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Fires on every password change, autofill included. Routing happens only when both
            // fields are non-empty; for example, a password filled while the email is empty does
            // nothing.
            override fun afterTextChanged(s: Editable?) {
                val email = view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEmail()
                val password = view!!.findViewById<EditText>(R.id.etAutofillPassword)?.text?.toString()
                if (!email.isNullOrEmpty() && !password.isNullOrEmpty()) {
                    // A non-empty email that fails the rule shows the rule error and stops, so
                    // nothing is routed.
                    if (!emailViewModel.checkEmailRule(requireActivity(),email)) {
                        view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setTextRuleError()
                        return
                    }
                    // The keyboard and parent dialog are hidden before the route opens, and the
                    // bundle carries the email, the password and the integers 1 and 4.
                    closeInput()
                    parentFragment?.hide()
                    val bundle = Bundle()
                    bundle.putString(StringFog.decrypt(""), email)
                    bundle.putString(StringFog.decrypt(""), password)
                    bundle.putInt(StringFog.decrypt(""),1)
                    bundle.putInt(StringFog.decrypt(""),4)
                    bundle.putString(StringFog.decrypt(""),StringFog.decrypt(""))
                    RouteUtil.open(requireActivity(),StringFog.decrypt(""),bundle,false)
                }
            }
        })
        // The enabled state starts from whether an email is already present, and
        // addRelatedEditText ties later edits in that field to the button.
        view!!.findViewById<SendButton>(R.id.btnNext)?.isEnabled = !view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEmail().isNullOrEmpty()
        view!!.findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(
            view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.editText
        )
        view!!.findViewById<SendButton>(R.id.btnNext)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                closeInput()
                // The rule check comes before checkEmail, so an address that fails it never
                // reaches checkEmail and only shows the error.
                if (!emailViewModel.checkEmailRule(requireActivity(),view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEmail())) {
                    view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setTextRuleError()
                    return
                }
                emailViewModel.checkEmail(requireActivity(),view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEmail())
                // The click is reported only when the parent is a LoginDialogFragment, after
                // checkEmail has been issued.
                if (parentFragment is LoginDialogFragment) {
                    reportViewModel.reportPageBtnClick(StringFog.decrypt(""),StringFog.decrypt(""))
                }
            }
        })
        emailViewModel.accountCheckLiveData.observe(this, object : Observer<PassportAccountCheckResult>{
            override fun onChanged(t: PassportAccountCheckResult) {
                onEmailCheckResult(t)
            }
        })
        emailViewModel.emailOperationResultLiveData.observe(this,emailOperationObserver)
        // 绑定滚动监听到父容器
        this.parentFragment?.requireView()?.let {
            view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.setAutoScrollConfig(it)
        }
    }

    private val emailOperationObserver = object : Observer<Int> {
        override fun onChanged(t: Int) {
            onEmailOperationResult(t)
        }
    }

    /**
     * A value of 1 calls start() on the Next button; any other value, such as 0, calls stop().
     */
    private fun onEmailOperationResult(result: Int) {
        when(result) {
            1 -> {
                view!!.findViewById<SendButton>(R.id.btnNext)?.start()
            }
            else -> {
                view!!.findViewById<SendButton>(R.id.btnNext)?.stop()
            }
        }
    }
    /**
     * Set only when a picked account differs from the typed email, and never cleared in this
     * class.
     */
    protected var currentSelectedUser: UserListInfo? = null

    private fun setSelectedUserInfo(userListInfo: UserListInfo?) {
        // Requires a non-null name that differs from the current input, so picking the entry that
        // matches the typed email does nothing.
        if (userListInfo?.name != null && !TextUtils.equals(userListInfo.name,view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEmail())) {
            currentSelectedUser = userListInfo
            parentFragment?.hide()
            val bundle = Bundle()
            // Routes by the account's userid, not by its email.
            bundle.putString(StringFog.decrypt(""), currentSelectedUser?.userid)
            bundle.putInt(StringFog.decrypt(""),1)
            bundle.putInt(StringFog.decrypt(""),4)
            bundle.putString(StringFog.decrypt(""),StringFog.decrypt(""))
            RouteUtil.open(requireActivity(),StringFog.decrypt(""),bundle,false)
        }
    }

    /**
     * The email is read from the input when the result arrives, so any edit made after the Next
     * click is what goes into the bundle.
     */
    private fun onEmailCheckResult(emailCheckResult: PassportAccountCheckResult) {
        val bundle = Bundle()
        bundle.putString(StringFog.decrypt(""), view!!.findViewById<EmailInputEnableAutofillView>(R.id.llEmailName)?.getEmail())
        bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        bundle.putInt(StringFog.decrypt(""),1)
        // Existing accounts get 4. Otherwise the bundle gets 5 plus isValidFlag, one extra entry
        // the next screen receives only in that case.
        if (emailCheckResult.isPassportCreated) {
            bundle.putInt(StringFog.decrypt(""),4)
        } else {
            bundle.putInt(StringFog.decrypt(""),5)
            bundle.putBoolean(StringFog.decrypt(""),emailCheckResult.isValidFlag)
        }
        parentFragment?.hide()
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle, false)
    }
}
