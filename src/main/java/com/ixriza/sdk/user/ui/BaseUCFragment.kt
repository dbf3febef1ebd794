/*
 * Wires the activity-scoped view models to page hooks. onViewCreated registers back handling
 * (top-level pages only), the back icon, and the security-password and third-party sync observers,
 * then calls resetDimension and the autofill hook. onDestroyView cancels delayed tasks and resets
 * autofill. Page views are reported on resume and pause when the class carries an AnalyticsPVName
 * annotation. The last focused EditText and the last view to keep visible are handed to the
 * keyboard monitor for auto-scrolling.
 */
package com.ixriza.sdk.user.ui

import android.content.res.Configuration
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.keyboardmonitor.registerAutoScroll
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.removeCallbacks
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import com.ixriza.sdk.user.viewmodels.BaseUCViewModel
import com.ixriza.sdk.user.viewmodels.CountryViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel
import com.ixriza.sdk.user.viewmodels.SecurityPasswordViewModel
import com.ixriza.sdk.user.viewmodels.ThirdPartyViewModel

/**
 * A user-center page: the header (back, title, right button), the view models the pages share
 * through the activity, back handling, keyboard and autofill hooks.
 */
abstract class BaseUCFragment : BaseFragment() {

    /**
     * activityViewModels scopes each model to the host activity, so every page in it shares one
     * instance and the LiveData it posts.
     */
    internal val emailViewModel by activityViewModels<EmailViewModel>()
    internal val mobileViewModel by activityViewModels<MobileViewModel>()
    internal val reportViewModel by activityViewModels<AnalyticsReportViewModel>()
    internal val thirdPartyViewModel by activityViewModels<ThirdPartyViewModel>()
    internal val securityViewModel by activityViewModels<SecurityPasswordViewModel>()
    internal val countryViewModel by activityViewModels<CountryViewModel>()
    /**
     * Account data is read from the email view model; there is no separate account model here.
     */
    internal val accountViewModel: BaseUCViewModel get() = emailViewModel

    val accountInfo: AccountInfo? get() = accountViewModel.accountInfo

    /**
     * Empty when the class has no AnalyticsPVName annotation; onResume and onPause then report
     * nothing.
     */
    val pageNameForPV: String
        get() = javaClass.getAnnotation(AnalyticsPVName::class.java)?.pvName ?: ""

    /**
     * Holds the runnables posted through postDelayed here, so onDestroyView can cancel them
     * through removeCallbacks.
     */
    val runnableTaskHelper = RunnableTaskHelper()
    val scrollerViewHelper = ScrollerViewHelper

    var finished = false
    var isShowBack = true
        private set
    var activityImportantForAutofill: Int? = null

    /**
     * requireView throws when no view exists, so isRtl may only be read between onCreateView and
     * onDestroyView.
     */
    val isRtl: Boolean get() = ViewCompat.getLayoutDirection(requireView()) == ViewCompat.LAYOUT_DIRECTION_RTL
    val isLandscape: Boolean get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** The view that scrolls when the keyboard covers the page. */
    val stubView: View? get() = mRootView

    /**
     * The last EditText that gained focus through the shared listeners or was set through
     * setLastEditText; clearEditTextFocus clears it and registerAutoScroll attaches to it.
     */
    private var lastEditText: EditText? = null
    protected var lastVisibleViewOpenedKeyboard: View? = null
        private set

    val commonEditTextFocusChangeListener = object : BaseInputView.EditTextFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus && view is EditText) lastEditText = view
        }
    }

    /**
     * For a page's last input: besides tracking focus, it calls keyboardVisibleChanged(true) when
     * focus is gained; losing focus reports nothing.
     */
    val onLastEditTextFocusChangeListener = object : BaseInputView.EditTextFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            commonEditTextFocusChangeListener.onFocusChange(view, hasFocus)
            if (hasFocus) keyboardVisibleChanged(true)
        }
    }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBackPressed()
        }
    }

    override fun setup() {}

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only top-level pages take the system back press; a child page would add a second
        // callback, and the dispatcher runs the most recently added one.
        if (parentFragment == null) {
            // The callback is tied to viewLifecycleOwner, so it is removed when the view is
            // destroyed and added again with the next view.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
        }
        // setup() already ran inside super.onViewCreated, so a listener set there is kept;
        // otherwise the icon runs handleBackPressed like the system back.
        view.findViewById<ImageView>(R.id.ivBack)?.let { back ->
            if (!back.hasOnClickListeners()) back.setOnClickListener { handleBackPressed() }
        }
        securityViewModel.securityVerifyPwdLiveData.observe(viewLifecycleOwner) { onVerifySecurityPwdSuccess(it) }
        // The sync result itself is ignored; the page is handed the current account from the
        // shared model instead.
        thirdPartyViewModel.syncUserInfoResultLiveData.observe(viewLifecycleOwner) { onAccountInfoChanged(accountInfo) }
        resetDimension()
        disableActivityImportantForAutofill()
    }

    override fun onResume() {
        super.onResume()
        // Reports the page as shown (true) on resume and hidden (false) on pause, one pair for
        // each visible period.
        if (pageNameForPV.isNotEmpty()) reportViewModel.reportPagePV(true, pageNameForPV)
    }

    override fun onPause() {
        super.onPause()
        if (pageNameForPV.isNotEmpty()) reportViewModel.reportPagePV(false, pageNameForPV)
    }

    override fun onDestroyView() {
        // Cancels pending delayed tasks before the view is torn down, so none of them runs against
        // a destroyed view.
        removeCallbacks(runnableTaskHelper)
        resetActivityImportantForAutofill()
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onDisplayOrientationChanged()
    }

    open fun handleBackPressed() {
        finish()
    }

    open fun onAccountInfoChanged(accountInfo: AccountInfo?) {}

    open fun onVerifySecurityPwdSuccess(event: SecurityVerifyPasswordResult) {}

    /**
     * Called from onConfigurationChanged; by default it only recomputes dimensions, which
     * onViewCreated also does once.
     */
    open fun onDisplayOrientationChanged() {
        resetDimension()
    }

    open fun resetDimension() {}

    open fun isDialogStyle(): Boolean = false

    open fun disableActivityImportantForAutofill() {}

    open fun resetActivityImportantForAutofill() {}

    fun hideHeader() {
        view?.findViewById<View>(R.id.ivBack)?.isVisible = false
        view?.findViewById<View>(R.id.ivRight)?.isVisible = false
        hideTitle()
    }

    fun hideTitle() {
        view?.findViewById<View>(R.id.tvContentTitle)?.isVisible = false
    }

    fun updateTvContentTitle() {
        val title = view?.findViewById<TextView>(R.id.tvContentTitle) ?: return
        // The title shows only when it has text and the scrolling root is at the top: scrollY 0
        // shows it, any scroll hides it.
        title.isVisible = !title.text.isNullOrEmpty() && (stubView?.scrollY ?: 0) == 0
    }

    fun showBack() {
        // Stores the choice that handleBackView reads; hideHeader hides the icon without changing
        // it.
        isShowBack = true
        handleBackView()
    }

    fun hideBack() {
        isShowBack = false
        handleBackView()
    }

    fun handleBackView() {
        view?.findViewById<View>(R.id.ivBack)?.isVisible = isShowBack
    }

    fun showRightButton() {
        view?.findViewById<View>(R.id.ivRight)?.isVisible = true
    }

    fun hideRightButton() {
        view?.findViewById<View>(R.id.ivRight)?.isVisible = false
    }

    fun setRightButtonBackground(resId: Int?) {
        // A null id passes 0, which leaves the icon without an image.
        view?.findViewById<ImageView>(R.id.ivRight)?.setImageResource(resId ?: 0)
    }

    fun setRootBackgroundColor(colorRes: Int) {
        mRootView?.setBackgroundColor(resources.getColor(colorRes, null))
    }

    fun setContentBackgroundColor(colorRes: Int) {
        (stubView as? android.view.ViewGroup)?.getChildAt(0)?.setBackgroundColor(resources.getColor(colorRes, null))
    }

    /** The setting tab shows its dot while the account has something to look at. */
    fun setRedDotStatus(accountInfo: AccountInfo?) {
        view?.findViewById<ImageView>(R.id.ivRight)?.setImageResource(
            if (accountInfo?.isShowRedHot() == true) R.drawable.uc_main_item_setting_redot_selector
            else R.drawable.uc_main_item_setting_selector
        )
    }

    /** Passport login is on and the account is bound to an email or a mobile, so it can reset by them. */
    fun hasPassportAndBind(): Boolean = LoginTypeMananger.hasPassportIntegrated() &&
            (accountInfo?.hasBoundEmail() == true || accountInfo?.hasBoundMobile() == true)

    /** Tells the player the account was deleted; confirming closes the page. */
    fun openAccountDeleteDialog() {
        UCCommonTipDialog().apply {
            setTitle(true, R.string.sdk_warning_title)
            setMessage(R.string.uc_account_deleted_message)
            setPositiveBtnText(R.string.sdk_confirm_button) { this@BaseUCFragment.finish() }
            UCCommonTipDialog.show(this@BaseUCFragment.requireActivity(), this)
        }
    }

    fun requestRootViewFocus() {
        // The root must be focusable in touch mode to take focus away from an input field.
        mRootView?.isFocusableInTouchMode = true
        mRootView?.requestFocus()
    }

    fun clearEditTextFocus() {
        lastEditText?.clearFocus()
        requestRootViewFocus()
    }

    fun setLastEditText(editText: EditText?) {
        lastEditText = editText
        // Registers again with the new field; nothing is registered until the scroll root and the
        // last visible view also exist.
        registerAutoScroll()
    }

    fun setLastVisibleViewOpenedKeyboard(view: View?) {
        lastVisibleViewOpenedKeyboard = view
        registerAutoScroll()
    }

    /** Lets the keyboard monitor scroll the page until the last view shows above the keyboard. */
    private fun registerAutoScroll() {
        // The scrolling root, the last view and a field must all be set before anything is
        // registered, so the two setters can be called in either order.
        val scrollView = stubView ?: return
        val lastView = lastVisibleViewOpenedKeyboard ?: return
        lastEditText?.registerAutoScroll(scrollView, lastView)
    }

    /** Puts the caret into [editText] and opens the keyboard once the page has settled. */
    fun requestEditFocusAndOpenKeyboardWhenOpen(editText: EditText?) {
        if (editText == null) return
        // The task goes through runnableTaskHelper, so onDestroyView cancels it if the page closes
        // within the 300 ms.
        postDelayed(300L, {
            editText.requestFocus()
            openInput(editText)
        }, runnableTaskHelper)
    }
}
