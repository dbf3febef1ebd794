/*
 * Collects a mobile number with its country area code and routes the user to the next login step.
 * setup wires the area input view, the next button, a hidden autofill password field and three
 * LiveData observers on MobileViewModel. The view models are scoped to the activity, so results
 * posted elsewhere, such as the picked country, reach this fragment. Clicking next validates the
 * number locally, then requests an account check whose result arrives through accountCheckLiveData
 * and opens a route chosen by whether the passport exists. Every route opened here first hides the
 * parent fragment.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.widget.EditText
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel

class LoginDialogMobileFragment : BaseFragment() {

    /**
     * Scoped to the activity, so every fragment in the same activity that asks for this type
     * shares one instance and its LiveData.
     */
    private val emailViewModel by viewModels<EmailViewModel>({
        requireActivity()
    })
    private val mobileViewModel by viewModels<MobileViewModel>({
        requireActivity()
    })
    internal val reportViewModel by viewModels<AnalyticsReportViewModel>({
        requireActivity()
    })
    /**
     * Each getter looks the view up again on every access and yields null when the fragment has no
     * view, so calls through it silently do nothing then.
     */
    private val llArea: AreaMobileInputView? get() = view?.findViewById(R.id.llArea)
    private val btnNext: SendButton? get() = view?.findViewById(R.id.btnNext)
    private val etAutofillPassword: EditText? get() = view?.findViewById(R.id.etAutofillPassword)
    var country: CountryMobileAreaCodeInfo? = null
    protected var currentSelectedUser: UserListInfo? = null
    /**
     * Captured when the country selector is clicked, so the picker result handler knows whether to
     * give focus back to the number field.
     */
    private var isInputFocused = false
    private val mobileOperationObserver = Observer<Int> {
        onMobileOperationResult(it)
    }

    override fun layoutId(): Int {
        return R.layout.uc_login_dialog_mobile
    }

    override fun setup() {
        llArea?.toggleExpand(true)
        llArea?.setImeActionDoneAndRelatedButton(btnNext)
        llArea?.setSelectedListener(object : EmailInputView.EmailSelectedListener {
            override fun onEmailSelected(userListInfo: UserListInfo) {
                closeInput()
                setSelectedUserInfo(userListInfo)
            }
        })
        llArea?.setCountryClickListener {
            // Read before hiding the parent, while the field may still hold focus.
            isInputFocused = llArea?.editText?.isFocused == true
            parentFragment?.hide()
            val bundle = Bundle()
            bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
            RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle)
        }
        llArea?.setShowPopupListMaxCount(3.5f)
        // Initial state only: a number already present enables the button, an empty field disables
        // it.
        btnNext?.isEnabled = !llArea?.mobile.isNullOrEmpty()
        btnNext?.addRelatedEditText(llArea?.editText)
        btnNext?.setOnClickListener {
            closeInput()
            checkMobile()
        }
        // When autofill supplies both mobile and password, go straight to the password login page
        etAutofillPassword?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val mobile=llArea?.mobile
                val password=etAutofillPassword?.text?.toString()
                // This runs on every edit of the password field and stays silent until both the
                // number and the password are filled.
                if(mobile.isNullOrEmpty()) return
                if(password.isNullOrEmpty()) return
                // A non-numeric number shows a toast and marks the field instead of navigating.
                if (!CheckUtil.isNumber(mobile)) {
                    ToastUtil.showToastShort(context, R.string.sdk_mobile_format_invalid_message)
                    llArea?.setTextRuleError()
                    return
                }
                closeInput()
                parentFragment?.hide()
                val bundle = Bundle()
                bundle.putString(StringFog.decrypt(""), llArea?.mobile)
                bundle.putString(StringFog.decrypt(""),password)
                bundle.putInt(
                    StringFog.decrypt(""),
                    2
                )
                bundle.putInt(
                    StringFog.decrypt(""),
                    7
                )
                bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
                RouteUtil.open(requireActivity(), StringFog.decrypt(""),bundle,false)
            }

        })
        mobileViewModel.accountCheckLiveData.observe(this, Observer {
            onMobileCheckResult(it)
        })
        mobileViewModel.pickerCountryLiveData.observe(this, object : Observer<CountryMobileAreaCodeInfo?> {
            override fun onChanged(t: CountryMobileAreaCodeInfo?) {
                if (t != null) {
                    country = t
                    llArea?.setCountry(country)
                }
                // A null country keeps the current one but still restores focus. The delay equals
                // the picker's transition animation time, so the keyboard opens only after that
                // animation.
                if (isInputFocused) {
                    postDelayed(
                        resources.getInteger(R.integer.uc_country_picker_transitAnimTime).toLong(), {
                        mobileInputFocus()
                    })
                }
            }
        })
        mobileViewModel.mobileOperationResultLiveData.observe(this, mobileOperationObserver)
        // The default from CountryManager is shown at start, and a later picker result replaces
        // it.
        country = CountryManager.getInstance().defaultCountry
        llArea?.setCountry(country)
        // requireView throws if the parent has no view, so this step assumes the parent's view
        // already exists.
        parentFragment?.requireView()?.also {
            llArea?.setAutoScrollConfig(it)
        }
    }

    /**
     * The local rule check runs first, and a failure marks the field and returns before any
     * request. A passing number starts the account check, whose answer comes back through
     * onMobileCheckResult. The click report is sent only when the parent is a LoginDialogFragment.
     */
    private fun checkMobile() {
        val country:CountryMobileAreaCodeInfo? = llArea?.country
        val regionCode: String? = llArea?.areaCode
        val mobile: String? = llArea?.mobile
        val checkResult: Boolean = mobileViewModel.checkMobileRule(
                requireActivity(),regionCode,mobile,
                country?.regionCode,
                country?.regex
            )
        if (!checkResult) {
            llArea?.setTextRuleError()
            return
        }

        mobileViewModel.checkMobile(
            requireActivity(),
            regionCode,
            mobile,
            country?.regionCode,
            country?.regex
        )
        if (parentFragment is LoginDialogFragment) {
            reportViewModel.reportPageBtnClick(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
        }
    }

    /**
     * Code 1 starts the button's progress state, and 3 or 4 stops it. Any other code leaves the
     * button unchanged.
     */
    private fun onMobileOperationResult(result: Int) {
        when (result) {
            1 -> btnNext?.start()
            3, 4 -> btnNext?.stop()
        }
    }

    /**
     * The entry's name is treated as the mobile number. A null name does nothing. Choosing the
     * number already typed also does nothing and stays on this page. Any other entry is stored and
     * routed by its userid.
     */
    private fun setSelectedUserInfo(userListInfo: UserListInfo?) {
        val mobile = userListInfo?.name
        mobile?.also {
            if (!TextUtils.equals(mobile, llArea?.mobile)) {
                currentSelectedUser = userListInfo
                parentFragment?.hide()
                val bundle = Bundle()
                bundle.putString(StringFog.decrypt(""), currentSelectedUser?.userid)
                bundle.putInt(StringFog.decrypt(""), 2)
                bundle.putInt(
                    StringFog.decrypt(""),
                    7
                )
                bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
                RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle, false)
            }
        }
    }

    /**
     * The bundle always carries the number, the region code and the value 2. A created passport
     * adds 7. Otherwise it adds 8 together with isValidFlag.
     */
    private fun onMobileCheckResult(mobileCheckResult: PassportAccountCheckResult) {
        val bundle = Bundle()
        bundle.putString(StringFog.decrypt(""), llArea?.mobile)
        bundle.putString(StringFog.decrypt(""), llArea?.country?.regionCode)
        bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        bundle.putInt(StringFog.decrypt(""), 2)
        if (mobileCheckResult.isPassportCreated) {
            bundle.putInt(StringFog.decrypt(""), 7)
        } else {
            bundle.putInt(
                    StringFog.decrypt(""),
                    8
            )
            bundle.putBoolean(
                StringFog.decrypt(""),
                mobileCheckResult.isValidFlag
            )
        }
        parentFragment?.hide()
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle, false)
    }

    /**
     * Focuses the field and opens the keyboard only when the number is empty, so a filled field is
     * left as it is.
     */
    internal fun mobileInputFocus() {
        if (TextUtils.isEmpty(llArea?.mobile)) {
            llArea?.editText?.requestFocus()
            openInput(llArea?.editText)
        }
    }
}
