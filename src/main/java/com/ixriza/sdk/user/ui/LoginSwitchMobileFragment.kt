/*
 * Hosts a shared area-code and mobile input at the top and swaps one of three sub-fragments into
 * subContainer below it, driven by page options posted to the activity-scoped MobileViewModel.
 * setup reads its starting state from the fragment arguments, decides what the input shows, and
 * then calls changePage with the first page from the arguments. Later page changes arrive through
 * loginSwitchMobilePageChangeLiveData. A country picker result is acted on only after the country
 * click listener has set hasShowCountryPicker. Each changePage resets the input view and builds a
 * new argument Bundle for the incoming sub-fragment.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.showSaveAutofillDialog
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.viewmodels.MobileViewModel

internal open class LoginSwitchMobileFragment : BaseFragment() {

    /**
     * These argument values are read lazily, so they are resolved on first use after the fragment
     * has its arguments; a missing Bundle or key falls back to false, 6 or an empty string.
     */
    private val canChange: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false)
            ?: false
    }

    /**
     * setup shows this page first; when it is absent the default 6 is used, which is also the page
     * a change of region resets to.
     */
    private val firstFragment: Int by lazy {
        arguments?.getInt(StringFog.decrypt(""), 6)
            ?: 6
    }

    private val inputMobile: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val regionCode: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    /**
     * When non-empty, setup looks this user up through llArea and shows that user's mobile, taking
     * precedence over inputMobile.
     */
    private val selectedUserId: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    /**
     * setup wraps this in a PassportAccountCheckResult passed with the first page only.
     */
    private val needVerify: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: false
    }
    protected val isLaunchLogin: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false)
            ?: false
    }
    private val autofillPassword: String by lazy {
        arguments?.getString(StringFog.decrypt(""))
            ?: ""
    }

    /**
     * Evaluated once when the fragment is constructed, not lazily.
     */
    protected val hasPassportIntegrated = LoginTypeMananger.hasPassportIntegrated()

    internal var country: CountryMobileAreaCodeInfo? = null

    private var currFragment: Fragment? = null

    /**
     * Scoped to the activity, so the sub-fragments and the country picker post to the same
     * LiveData this fragment observes.
     */
    internal val mobileViewModel: MobileViewModel by viewModels({ requireActivity() })
    /**
     * Set when the picker is opened and cleared by the picker observer, so a picker value that
     * arrives without this fragment having opened the picker is ignored.
     */
    internal var hasShowCountryPicker = false
    /**
     * Remembers whether the mobile field had focus before the picker opened, so focus can be
     * restored afterwards.
     */
    internal var isMobileInputFocused = false

    override fun layoutId() = R.layout.uc_login_switch_mobile

    override fun setup() {
        mobileViewModel.loginSwitchMobilePageChangeLiveData.observe(this, Observer {
            changePage(it)
        })

        // 在国家选择列表选择国家后，地区变化时重置子页面并更新国家
        mobileViewModel.pickerCountryLiveData.observe(this, Observer {
            if (!hasShowCountryPicker) {
                return@Observer
            }
            hasShowCountryPicker = false
            if (it != null) {
                // Compares against the country currently shown in llArea, so picking the same
                // region keeps the current sub-fragment, while a different region resets to page
                // 6.
                if (it.regionCode != llArea?.country?.regionCode) {
                    mobileViewModel.loginSwitchMobilePageChangeLiveData.value =
                        LoginSwitchPageChangeOptions(6)
                }
                country = it
                llArea?.setCountry(country)
            }

            if (isMobileInputFocused) {
                // Waits for the picker transition time before requesting focus, so the keyboard
                // opens after the animation.
                postDelayed(
                    resources.getInteger(R.integer.uc_country_picker_transitAnimTime).toLong(), {
                    requestFocus()
                })
            }
        })

        mobileViewModel.saveAutofillDialogToggleLiveData.observe(this,
            autofillDialogToggleObserver)

        llArea?.editText?.hint = getStringById(this, R.string.sdk_uc_mobile_next_inputbox)
        llArea?.toggleExpand(true)
        llArea?.setCountryClickListener {
            // Captured before the picker route is opened.
            isMobileInputFocused = llArea?.editText?.isFocused == true
            // Landscape and portrait open different picker routes.
            val route = if (isLandscape()) StringFog.decrypt("")
            else
                StringFog.decrypt("")
            RouteUtil.open(requireActivity(), route)
            hasShowCountryPicker = true
        }

        // 已选帐号时展示该帐号的手机号；有预填手机号时展示对应地区的国家；否则展示默认国家
        var selectedUserInfo: UserListInfo? = null
        // The selected-user branch clears the area code and icon and leaves country null, which
        // the page 6 branch of changePage later replaces with the default country.
        if (selectedUserId.isNotEmpty()) {
            selectedUserInfo = llArea?.findUserInfoById(selectedUserId)
            llArea?.setAreaCode("")
            llArea?.setAreaIcon(null)
            llArea?.setMobile(selectedUserInfo?.mobile)
        } else if (inputMobile.isNotEmpty()) {
            country = CountryManager.getInstance().getCountryByRegionCode(regionCode)
            llArea?.setCountry(country)
            llArea?.setMobile(inputMobile)
        } else {
            country = CountryManager.getInstance().defaultCountry
            llArea?.setCountry(country)
        }

        val passportAccountCheckResult = PassportAccountCheckResult()
        passportAccountCheckResult.isValidFlag = needVerify

        // The password from the arguments is forwarded to the sub-fragment only when it is
        // non-empty.
        changePage(LoginSwitchPageChangeOptions(
            firstFragment, checkResult = passportAccountCheckResult, selectedUser = selectedUserInfo, password = autofillPassword
        ))
    }

    /**
     * 改变子页面
     * @param pageConfig 子页面配置项
     */
    private fun changePage(pageConfig: LoginSwitchPageChangeOptions) {
        val page = pageConfig.page
        val checkResult = pageConfig.checkResult
        val selectedUser = pageConfig.selectedUser
        // clearMobile empties the shared field before the new sub-fragment is shown.
        if (pageConfig.clearMobile) {
            llArea?.mobile = ""
        }
        // A new Bundle is built on each change; the user id and validity flag are added only when
        // the options carry a selected user or check result.
        val passportData = Bundle()
        passportData.putBoolean(StringFog.decrypt(""), canChange)
        passportData.putBoolean(StringFog.decrypt(""), isLaunchLogin)
        selectedUser?.let { passportData.putString(StringFog.decrypt(""), selectedUser.userid) }
        checkResult?.let { passportData.putBoolean(StringFog.decrypt(""), checkResult.isValidFlag) }
        if (!pageConfig.password.isNullOrEmpty()) {
            passportData.putString(StringFog.decrypt(""), pageConfig.password)
        }

        // The input is reset before every swap; IME_FLAG_NO_EXTRACT_UI stops the keyboard from
        // replacing the screen with a full-screen extract editor.
        llArea?.reSet()
        llArea?.editText?.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        // A page value other than 6, 7 or 8 leaves the current sub-fragment and currFragment
        // unchanged, although the input has already been reset.
        when (page) {
            6 -> {
                currFragment = RouteUtil.replaceSubFragment(this, StringFog.decrypt(""),
                    R.id.subContainer, passportData)
                // Only page 6 ensures a country is set, falling back to the default, for example
                // after the selected-user branch of setup left it null.
                if (country == null) {
                    country = CountryManager.getInstance().defaultCountry
                }
                llArea?.setCountry(country)
            }
            7 -> {
                currFragment = RouteUtil.replaceSubFragment(this, StringFog.decrypt(""),
                    R.id.subContainer, passportData)
            }
            8 -> {
                currFragment = RouteUtil.replaceSubFragment(this,
                    StringFog.decrypt(""),
                    R.id.subContainer, passportData)
            }
        }
    }

    internal fun delayComputeScrollY() {
        // The call is forwarded only when the current sub-fragment is a BaseLoginSwitchFragment;
        // otherwise nothing happens.
        currFragment.let {
            if (it is BaseLoginSwitchFragment) {
                it.delayComputeScrollY()
            }
        }
    }

    /**
     * 是否弹出软键盘并请求焦点
     */
    internal fun requestFocus() {
        // Does nothing when a number is already shown, so a prefilled or selected user's mobile
        // does not open the keyboard.
        if (TextUtils.isEmpty(llArea?.mobile)) {
            llArea?.editText?.requestFocus()
            openInput(llArea?.editText)
        }
    }

    /**
     * A property initializer, so it exists by the time setup registers it; isCommit shows the
     * save-autofill dialog, otherwise the dialog is cancelled.
     */
    private val autofillDialogToggleObserver = Observer<SaveAutofillDialogToggle> {
        if (it.isCommit) {
            showSaveAutofillDialog()
        } else {
            cancelSaveAutofillDialog()
        }
    }

    /**
     * Looked up on every access rather than cached, so it is null whenever the fragment has no
     * view, which is why each use goes through a safe call.
     */
    private val llArea: AreaMobileInputView? get() = view?.findViewById(R.id.llArea)
    private val etAutofillPassword: EmailPasswordView? get() = view?.findViewById(R.id.etAutofillPassword)

    /**
     * Exposes the shared inputs to other classes.
     */
    internal val mobileInputView: AreaMobileInputView?
        get() = llArea

    internal val passwordInputView: EmailPasswordView?
        get() = etAutofillPassword

    /**
     * Animation end needs no handling in this fragment, so the override is empty.
     */
    override fun onAnimationEnd(animation: Animation?) {}
}
