/*
 * Hosts the login-switch flow. When a passport login is integrated, it shows an email or a mobile
 * child fragment in flContainer and swaps between them through changePage, driven by page-change
 * LiveData from the two view models. Otherwise it shows a list of third-party login buttons with a
 * privacy-agreement view. grandchildPage tracks the inner page the child is on, and decides both
 * whether the back icon shows and what a back tap does. childFragmentTag records which child is
 * current, and the previousInput fields carry typed values across a switch so the other child can
 * refill its fields.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.util.FragmentAnimationUtil
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getDefaultImportantForAutofill
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.util.setImportantForAutofillNo
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.base.widget.UCGridItemDecoration
import com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapter
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel

internal class LoginSwitchFragment : BaseUCFragment() {

    /**
     * Both values are read once, when the fragment instance is constructed, not on each setup.
     */
    private var integratedLoginTypes = LoginTypeMananger.getIntegratedThirdParties()
    private val hasPassportIntegrated = LoginTypeMananger.hasPassportIntegrated()

    private var emailFragment: Fragment? = null
    private var mobileFragment: Fragment? = null
    private var previousInputEmail: String? = null
    private var previousInputMobile: String? = null
    private var previousSelectedRegionCode: String? = null

    /**
     * True only when both email and mobile are integrated. It is passed into every child bundle by
     * changePage.
     */
    private val canChange: Boolean by lazy {
        LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()
    }

    /**
     * Page number taken from the arguments. initFragments uses it both to choose the default
     * grandchildPage and as the first page handed to changePage.
     */
    private val firstFragment: Int by lazy {
        LoginTypeMananger.firstLoginPage(arguments)
    }
    /**
     * Each lazy argument read falls back to an empty string, or to false for needVerify, when no
     * arguments bundle is set, so none of them is ever null.
     */
    private val inputEmail: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val inputMobile: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val regionCode: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val selectedUserId: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val needVerify: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: false
    }
    private val fragmentSource: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val autofillPassword: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    /**
     * Reassigned by changePage to the tag of the child that was just shown.
     * returnToAccountInputPage and keyboardVisibleChanged compare against it to pick the email or
     * the mobile branch.
     */
    private var childFragmentTag = StringFog.decrypt("")

    /**
     * -1 means no inner page is known yet. Per the comments below, 3 is the email account-input
     * page and 6 is the mobile one. The value comes from the arguments, from the page-change
     * LiveData and from returnToAccountInputPage.
     */
    private var grandchildPage: Int = -1

    override fun layoutId(): Int {
        return R.layout.uc_login_switch_fragment
    }

    override fun setup() {
        // Read before initFragments runs, because initFragments only substitutes a default page
        // while this is still -1.
        grandchildPage = arguments?.getInt(StringFog.decrypt(""), -1) ?: -1
        hideTitle()
        if (StringFog.decrypt("") == fragmentSource) {
            requireView().findViewById<TextView>(R.id.tvContentTitle).text =
                getString(R.string.sdk_uc_account_login_title)
            KeyboardMonitor.injectMonitor(requireActivity())
        } else {
            requireView().findViewById<TextView>(R.id.tvContentTitle).text =
                getString(R.string.sdk_switch_account_for_email_title)
        }
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            // On -1, 3 or 6 a back tap leaves the page. The scroll view is detached and the
            // autofill save dialog is cancelled before finish, so neither outlives the page.
            if (grandchildPage == -1 || grandchildPage == 3 || grandchildPage == 6) {
                //账号输入页回退，结束当前页面
                scrollerViewHelper.setScrollView(null)
                cancelSaveAutofillDialog()
                finish()
            } else {
                //其他页面回退到账号输入页
                returnToAccountInputPage()
            }
        }

        // Exactly one of the two areas is visible: the child container for passport login, or the
        // third-party list.
        if (hasPassportIntegrated) {
            requireView().findViewById<FrameLayout>(R.id.flContainer)?.isVisible = true
            requireView().findViewById<LinearLayout>(R.id.llThirdLogin)?.isVisible = false
            initFragments()
        } else {
            requireView().findViewById<FrameLayout>(R.id.flContainer)?.isVisible = false
            requireView().findViewById<LinearLayout>(R.id.llThirdLogin)?.isVisible = true
            (requireView().findViewById<NestedScrollView>(R.id.svSwitch)?.layoutParams as? LinearLayout.LayoutParams)?.let { layoutParams ->
                layoutParams.weight = 0f
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            }
            initThirdParties()
            // Visibility comes from the activity-scoped view model, so the choice is shared with
            // other fragments in the same activity.
            requireView().findViewById<PrivacyAgreementAcceptView>(R.id.thirdLoginPrivacyTerms)?.isVisible =
                privacyAgreementViewModel.isPrivacyTermsLayoutVisible
            requireView().findViewById<PrivacyAgreementAcceptView>(R.id.thirdLoginPrivacyTerms)?.setViewModel(
                privacyAgreementViewModel
            )
            // The extra bottom margin is applied only when the terms view is actually shown.
            if (!hasPassportIntegrated &&
                requireView().findViewById<PrivacyAgreementAcceptView>(R.id.thirdLoginPrivacyTerms)?.isVisible == true
            ) {
                (requireView().findViewById<PrivacyAgreementAcceptView>(R.id.thirdLoginPrivacyTerms)?.layoutParams as? LinearLayout.LayoutParams)?.let { layoutParams ->
                    layoutParams.bottomMargin =
                        resources.getDimension(R.dimen.ucprivacy_terms_entry_bottom_margin).toInt()
                }
            }
            // Reports the page view as entered. onDestroyView sends the matching report with
            // false.
            reportViewModel.reportPagePV(true, StringFog.decrypt(""))
        }
        // Called once before any LiveData emits, so the initial back-icon state follows the page
        // read from the arguments.
        setBackView()
        emailViewModel.loginSwitchEmailPageChangeLiveData.observe(this) {
            grandchildPage = it.page
            setBackView()
        }
        mobileViewModel.loginSwitchMobilePageChangeLiveData.observe(this) {
            grandchildPage = it.page
            setBackView()
        }

        emailViewModel.accountDeletedLiveData.observe(this) {
            returnToAccountInputPage()
        }
        mobileViewModel.accountDeletedLiveData.observe(this) {
            // The mobile input is cleared only when the payload contains the decrypted marker. A
            // null payload gives false.
            returnToAccountInputPage(it?.contains(StringFog.decrypt("")) == true)
        }
    }

    /**
     * Posts page 3 or 6 on the view model of the current child so it switches back to its input
     * page, and mirrors that value in grandchildPage. For example, grandchildPage 4 with the email
     * child becomes 3, and setBackView then hides the back icon in landscape.
     */
    private fun returnToAccountInputPage(clearMobile: Boolean = false) {
        if (StringFog.decrypt("") == childFragmentTag) {
            //回退显示邮箱输入页
            emailViewModel.loginSwitchEmailPageChangeLiveData.value =
                LoginSwitchPageChangeOptions(3)
            grandchildPage = 3
            // The keyboard stays open only if the account field already has focus. A missing
            // fragment or view yields a non-true result and closes it.
            if ((emailFragment as? LoginSwitchEmailFragment)?.getEmailInputView()?.editText?.isFocused != true) {
                closeInput()
            }
        } else {
            //回退显示手机号输入页
            mobileViewModel.loginSwitchMobilePageChangeLiveData.value =
                LoginSwitchPageChangeOptions(6, clearMobile = clearMobile)
            grandchildPage = 6
            if ((mobileFragment as? LoginSwitchMobileFragment)?.mobileInputView?.editText?.isFocused != true) {
                closeInput()
            }
        }
        setBackView()
    }

    override fun disableActivityImportantForAutofill() {
        // Saves the activity's current autofill importance first, so
        // resetActivityImportantForAutofill can restore it after autofill is turned off for the
        // whole view tree.
        activityImportantForAutofill = this.activity?.let { getDefaultImportantForAutofill(it) }
        this.activity?.setImportantForAutofillNo(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
    }

    override fun resetActivityImportantForAutofill() {
        this.activity?.setImportantForAutofillNo(activityImportantForAutofill)
    }

    /**
     * With the back icon visible, the normal back handling runs. In landscape with a different
     * source, the parent UserCenterFragment is closed instead. Otherwise the press is only logged.
     */
    override fun handleBackPressed() {
        if (requireView().findViewById<ImageView>(R.id.ivBack)?.isVisible == true) {
            super.handleBackPressed()
        } else if (isLandscape && StringFog.decrypt("") != fragmentSource) {
            (parentFragment as? UserCenterFragment)?.finish()
        } else {
            LogUtil.d(StringFog.decrypt(""))
        }
    }

    override fun resetDimension() {
        // Only the landscape layout for the matching source gets horizontal padding. Vertical
        // padding is set to 0.
        if (isLandscape && TextUtils.equals(fragmentSource, StringFog.decrypt(""))) {
            //横屏-设置左右内边距
            val padding =
                resources.getDimension(R.dimen.uc_login_expire_content_area_lr_margin).toInt()
            requireView().findViewById<LinearLayout>(R.id.llSwitchAccountArea)
                ?.setPadding(padding, 0, padding, 0)
        }
    }

    /**
     * Observers are registered before the first changePage, so later switch requests are handled.
     * A switch requested by the email view model carries the previously typed mobile and region
     * code, and one requested by the mobile view model carries the previous email.
     */
    private fun initFragments() {
        emailViewModel.loginSwitchPageChangeLiveData.observe(this) {
            val bundle = Bundle().apply {
                putString(StringFog.decrypt(""), previousInputMobile)
                putString(StringFog.decrypt(""), previousSelectedRegionCode)
            }
            changePage(it, bundle)
        }
        mobileViewModel.loginSwitchPageChangeLiveData.observe(this) {
            val bundle = Bundle().apply {
                putString(StringFog.decrypt(""), previousInputEmail)
            }
            changePage(it, bundle)
        }
        emailViewModel.scrollerViewLiveData.observe(this) {
            scrollInnerView(it)
        }
        mobileViewModel.scrollerViewLiveData.observe(this) {
            scrollInnerView(it)
        }
        val bundle = Bundle()
        // Defaults the inner page to 3 for firstFragment 1 and to 6 for firstFragment 2. A page
        // passed in the arguments wins, and any other firstFragment leaves -1.
        when (firstFragment) {
            1 -> {
                //邮箱登录
                if (grandchildPage == -1) {
                    grandchildPage = 3
                }
            }
            2 -> {
                //手机登录
                if (grandchildPage == -1) {
                    grandchildPage = 6
                }
            }
        }
        bundle.putString(StringFog.decrypt(""), inputEmail)
        bundle.putString(StringFog.decrypt(""), inputMobile)
        bundle.putString(StringFog.decrypt(""), regionCode)
        bundle.putString(StringFog.decrypt(""), selectedUserId)
        bundle.putString(StringFog.decrypt(""), autofillPassword)
        bundle.putBoolean(StringFog.decrypt(""), needVerify)
        bundle.putInt(StringFog.decrypt(""), grandchildPage)
        // If firstFragment is none of 1, 2, 4, 5, 7 or 8, changePage attaches no child.
        changePage(LoginSwitchPageChangeOptions(page = firstFragment), bundle)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // In landscape the matching source gets a vertical transition, and any other source
        // returns null so no custom animation is supplied. Portrait defers to the base class.
        return if (isLandscape) {
            if (StringFog.decrypt("") == fragmentSource) {
                FragmentAnimationUtil.createVerticalTransitAnimation(
                    requireActivity(),
                    tag,
                    transit,
                    enter,
                    nextAnim
                )
            } else {
                null
            }
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        // Only the input pages 3 and 6 forward the animation end to a child. Other pages ignore
        // it.
        when (grandchildPage) {
            3 -> {
                (emailFragment as? BaseFragment)?.onAnimationEnd(animation)
            }
            6 -> {
                (mobileFragment as? BaseFragment)?.onAnimationEnd(animation)
            }
        }
    }

    override fun isDialogStyle() = false

    override fun keyboardVisibleChanged(showAction: Boolean) {
        // Keyboard events can arrive after the view is gone, so nothing runs without a root view.
        if (mRootView == null) return
        if (showAction) {
            //软键盘弹出时，滑动调用方法
            when (childFragmentTag) {
                // The keyboard-show branch asks only the current child to recompute its scroll
                // offset after a delay. If the tag matches neither case, nothing scrolls.
                StringFog.decrypt("") -> {
                    (emailFragment as? LoginSwitchEmailFragment)?.delayComputeScrollY()
                }

                StringFog.decrypt("") -> {
                    (mobileFragment as? LoginSwitchMobileFragment)?.delayComputeScrollY()
                }
            }
        } else {
            hideNavigation()
            clearEditTextFocus()
        }
        handleBackView()
    }

    /**
     * Closes the keyboard, then swaps the container. Pages 1, 4 and 5 load the email child, and 2,
     * 7 and 8 load the mobile child. Other page values change nothing.
     */
    private fun changePage(option: LoginSwitchPageChangeOptions, bundle: Bundle?) {
        closeInput()
        when (option.page) {
            1, 4, 5 -> {
                bundle?.putBoolean(StringFog.decrypt(""), canChange)
                bundle?.putBoolean(
                    StringFog.decrypt(""), StringFog.decrypt("") == fragmentSource
                )
                emailFragment = RouteUtil.replaceSubFragment(
                    this,
                    StringFog.decrypt(""),
                    R.id.flContainer,
                    bundle
                )
                // The outgoing child's typed values are read through the reference kept from
                // before the swap, which is dropped only afterwards. After a switch, at most one
                // child reference is non-null.
                previousInputMobile =
                    (mobileFragment as? LoginSwitchMobileFragment)?.mobileInputView?.getMobile()
                previousSelectedRegionCode =
                    (mobileFragment as? LoginSwitchMobileFragment)?.mobileInputView?.getCountry()?.regionCode
                mobileFragment = null
                childFragmentTag = StringFog.decrypt("")
            }
            2, 7, 8 -> {
                bundle?.putBoolean(StringFog.decrypt(""), canChange)
                bundle?.putBoolean(
                    StringFog.decrypt(""), StringFog.decrypt("") == fragmentSource
                )
                mobileFragment = RouteUtil.replaceSubFragment(
                    this,
                    StringFog.decrypt(""),
                    R.id.flContainer,
                    bundle
                )
                previousInputEmail =
                    (emailFragment as? LoginSwitchEmailFragment)?.getEmailInputView()?.getEmail()
                emailFragment = null
                childFragmentTag = StringFog.decrypt("")
            }
        }
    }

    private fun initThirdParties() {
        requireView().findViewById<RecyclerView>(R.id.rvThirdNoEmail)?.apply {
            layoutManager = LinearLayoutManager(this@LoginSwitchFragment.context, LinearLayoutManager.VERTICAL, false)
            // Adds the spacing decoration only once, so repeated setup calls do not stack spacing.
            // maxLine equals the number of integrated login types.
            if (itemDecorationCount == 0) {
                val verticalSpacing =
                    this@LoginSwitchFragment.resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt()
                val maxLine = integratedLoginTypes.size
                addItemDecoration(UCGridItemDecoration(0, verticalSpacing, RecyclerView.VERTICAL, maxLine))
            }
            adapter = ThirdPartyAdapter(
                requireContext(),
                accountViewModel.accountInfo,
                integratedLoginTypes,
                hasPassportIntegrated,
                1,
                false,
                itemClickListener
            )
        }
    }

    /**
     * Guards run in order: network check, click report, privacy acceptance, then the fast-click
     * throttle. The click is reported even when the terms are not accepted, and login proceeds
     * when the terms view is absent.
     */
    private val itemClickListener = object : ItemClickListener<LoginTypeInfo> {
        override fun onItemClicked(position: Int, item: LoginTypeInfo) {
            if (!isNetworkConnected()) return

            val platform = item.platform
            thirdPartyViewModel.reportPageBtnClickForPlatform(
                platform,
                StringFog.decrypt("")
            )

            //隐私条款-未勾选，不唤起三方登录页
            val privacyTerms =
                requireView().findViewById<PrivacyAgreementAcceptView>(R.id.thirdLoginPrivacyTerms)
            if (privacyTerms != null && !privacyTerms.isAcceptPrivacyTerms()) {
                return
            }

            if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) return
            thirdPartyViewModel.loginWithThird(
                requireActivity(),
                platform,
                StringFog.decrypt("")
            )
        }
    }

    /**
     * Scoped to the activity, so this fragment and PrivacyAgreementAcceptView share one instance.
     */
    private val privacyAgreementViewModel: PrivacyAgreementViewModel by viewModels(
        ownerProducer = {
            requireActivity()
        }
    )

    /**
     * The back icon is hidden on pages -1, 3 and 6 only for the matching source or in landscape,
     * and is shown everywhere else. For example, portrait with another source and page 3 still
     * shows it.
     */
    private fun setBackView() {
        if (StringFog.decrypt("") == fragmentSource || isLandscape) {
            if (grandchildPage == -1 || grandchildPage == 3 || grandchildPage == 6) {
                hideBack()
            } else {
                showBack()
            }
        } else {
            showBack()
        }
    }

    /**
     * Does nothing once finished. A non-zero dy is offset by the current scroll position and
     * clamped at 0. For example, scrollY 40 with dy -60 gives -20, clamped to 0, while dy 30 gives
     * 70. The title is refreshed after the scroll ends.
     */
    private fun scrollInnerView(distances: ScrollerViewByOffset) {
        if (finished) return
        stubView?.let {
            val scrollY = it.scrollY
            var dy = distances.dy

            if (dy != 0 && scrollY > 0) {
                dy += scrollY
            }

            if (dy < 0) {
                dy = 0
            }
            ScrollerViewHelper.startScrollByY(scrollView = it, dy = dy, endCallback = {
                updateTvContentTitle()
            })
        }
    }

    override fun onDestroyView() {
        //无通行证集成时，PV上报
        if (!hasPassportIntegrated) {
            reportViewModel.reportPagePV(
                false,
                StringFog.decrypt("")
            )
        }
        super.onDestroyView()
    }
}
