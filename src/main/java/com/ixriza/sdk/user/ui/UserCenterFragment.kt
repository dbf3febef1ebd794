/*
 * Shows the user-center page with the account's binding status, email/mobile and third-party
 * binding, account switching and settings. In landscape, a left drawer of tabs replaces the single
 * page and loads sub-fragments into flUCContainer. setup wires the listeners and observers, then
 * runs initDrawer, setupWithAccountInfo(true), showGap and syncAccountInfo in that order.
 * onAccountInfoChanged repeats the layout refresh whenever the base class reports new account
 * data. Binding clicks store their target in currentBindPlatform and may detour through
 * security-password verification; onVerifySecurityPwdSuccess then resumes with bindWithEmail or
 * bindWithThird, and both of those clear the target.
 */
package com.ixriza.sdk.user.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.DeviceUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.serverconfig.ServerConfigManager
import com.ixriza.sdk.user.base.FAQServiceManager
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.FragmentAnimationUtil
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.widget.CommonHorizontalDriverView
import com.ixriza.sdk.user.base.widget.EmailAccountStatusView
import com.ixriza.sdk.user.base.widget.ShadowDrawable
import com.ixriza.sdk.user.base.widget.ThirdPartyRecyclerView
import com.ixriza.sdk.user.base.widget.UCGridItemDecoration
import com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapter

/**
 * The page-view name reported for this fragment is mainview.
 */
@AnalyticsPVName(pvName = "mainview")
class UserCenterFragment : BaseUCFragment() {

    /**
     * Pending binding target kept across the security-password detour; null means nothing is
     * pending. A third-party row sets it to that row's platform, and bindClickListener sets it to
     * the marker that onVerifySecurityPwdSuccess maps to email binding.
     */
    private var currentBindPlatform: String? = null

    /**
     * Read once when the fragment is constructed; its size feeds the vertical item decoration and
     * the same list goes to every ThirdPartyAdapter.
     */
    private val thirdParties = LoginTypeMananger.getIntegratedThirdParties()

    /**
     * Cached at construction, whereas showSetting asks LoginTypeMananger again on each read.
     */
    private val hasPassportIntegrated = LoginTypeMananger.hasPassportIntegrated()

    /**
     * Does nothing while offline. Otherwise it remembers the tapped platform and either asks for
     * the security password first (switch checked) or starts the bind at once.
     */
    private val thirdPartyClickListener = object : ItemClickListener<LoginTypeInfo> {
        override fun onItemClicked(position: Int, item: LoginTypeInfo) {
            if (!isNetworkConnected()) {
                return
            }
            currentBindPlatform = item.platform
            if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                verifySecurityPassword()
            } else {
                bindWithThird()
            }
        }
    }

    /**
     * Lazy, so it is created only when landscape code first touches it in initDrawer or
     * setupWithAccountInfo.
     */
    private val drawerAdapter by lazy { DrawerAdapter() }

    /**
     * Shared by the passport-bind button and the account-status view. It returns without action
     * when the account already has a bound email or mobile of an integrated type. For example,
     * with email integrated and an email bound, the click is ignored.
     */
    private val bindClickListener = View.OnClickListener {
        // Cleared first so a later password success cannot resume a stale third-party target.
        currentBindPlatform = null
        if (LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) {
            if (accountInfo != null && accountInfo!!.hasBoundEmail()) {
                return@OnClickListener
            }
            if (accountInfo != null && accountInfo!!.hasBoundMobile()) {
                return@OnClickListener
            }
        }
        if (LoginTypeMananger.hasEmailIntegrated()) {
            if (accountInfo != null && accountInfo!!.hasBoundEmail()) {
                return@OnClickListener
            }
        }
        if (LoginTypeMananger.hasMobileIntegrated()) {
            if (accountInfo != null && accountInfo!!.hasBoundMobile()) {
                return@OnClickListener
            }
        }
        // The password gate applies only when the account already has another third-party binding;
        // otherwise the click goes straight to email binding.
        if (accountInfo != null && accountInfo!!.hasBoundOtherThirdParty()) {
            if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                currentBindPlatform = StringFog.decrypt("")
                verifySecurityPassword()
                return@OnClickListener
            }
        }
        // Reached only on the direct path, because the password branch above has already returned.
        if (!isNetworkConnected()) {
            return@OnClickListener
        }
        bindWithEmail()
    }

    /**
     * Set when a sync signal arrives in landscape; the next drawer tab change consumes it and
     * calls syncAccountInfo.
     */
    internal var isLandscapeSyncUserInfo = false

    /**
     * True for a missing or guest account with passport integrated. It selects the horizontal
     * third-party strip, capped by setMaxShowCount(5).
     */
    private val useHorizontalLayout: Boolean
        get() = (accountInfo == null || accountInfo!!.isGuest) &&
                hasPassportIntegrated

    /**
     * A null account counts as a guest.
     */
    private val isGuest: Boolean
        get() = accountInfo == null || accountInfo?.isGuest == true

    /**
     * Drives both the right button and the drawer tab count (3 versus 2). Any one of three
     * conditions enables it: the server flag, passport integration, or a channel-bound account
     * with security password enabled.
     */
    private val showSetting: Boolean
        get() = ServerConfigManager.getInstance().serverConfig.isAccountDeleteAndroid ||
                LoginTypeMananger.hasPassportIntegrated() ||
                (accountInfo != null && accountInfo!!.hasBoundToChannel() &&
                        SecurityPwdManager.getInstance().isSecurityPwdEnable())

    override fun layoutId() = R.layout.uc_main_fragment

    /**
     * The ordering matters: the listeners and observers are registered before the first layout
     * pass and before the sync request.
     */
    override fun setup() {
        KeyboardMonitor.injectMonitor(requireActivity())
        reportViewModel.genReportFlowId()
        // Landscape hides the header and uses its own close icon, which also cancels the autofill
        // save dialog. Portrait hides only the title.
        if (isLandscape()) {
            hideHeader()
            // The color depends on rotation and layout direction; see getBackgroundColorId.
            setRootBackgroundColor(getBackgroundColorId())
            requireView().findViewById<ImageView>(R.id.ivUCPageClose)?.setOnClickListener {
                cancelSaveAutofillDialog()
                finish()
            }
        } else {
            hideTitle()
        }
        setContentBackgroundColor(R.color.uc_main_bg)

        // This is shown unconditionally here, but initDrawer and setupWithAccountInfo later in
        // setup may hide it again.
        showRightButton()

        if (IxriZaCore.getChinaVersion()) {
            requireView().findViewById<ImageView>(R.id.ivUCCommonLogo)
                ?.setImageResource(R.drawable.uc_common_logo_cn)
        }

        // In landscape, the right button opens the settings FAQ only while the drawer's settings
        // tab is selected. In portrait, it opens a route and reports the click under
        // pageNameForPV.
        requireView().findViewById<ImageView>(R.id.ivRight)?.setOnClickListener {
            if (isLandscape()) {
                // The cast is nullable, so without a drawer adapter the tap does nothing.
                val adapter = requireView().findViewById<RecyclerView>(R.id.rvUCDrawer)?.adapter as DrawerAdapter?
                if (adapter != null && adapter.selectedPosition == TAB_SETTING_INDEX) {
                    FAQServiceManager.showFAQForSetting(requireActivity(), StringFog.decrypt(""))
                }
            } else {
                RouteUtil.open(requireActivity(), StringFog.decrypt(""))
                reportViewModel.reportPageBtnClick(
                    StringFog.decrypt(""),
                    pageNameForPV
                )
            }
        }
        // Landscape only records that a sync is due, deferring it to the next tab change. Portrait
        // syncs immediately.
        emailViewModel.syncAccountInfoLiveData.observe(this) {
            if (isLandscape()) {
                isLandscapeSyncUserInfo = true
            } else {
                syncAccountInfo()
            }
        }
        // The delete dialog opens only when the result flag matches and isAccountDelete is set.
        thirdPartyViewModel.syncUserInfoResultLiveData.observe(this) { syncUserInfoResult ->
            if (syncUserInfoResult.flag == StringFog.decrypt("")) {
                if (syncUserInfoResult.isAccountDelete) {
                    openAccountDeleteDialog()
                }
            }
        }
        // Without passport, these two views get no click listener at all.
        if (hasPassportIntegrated) {
            requireView().findViewById<LinearLayout>(R.id.llUCPassportBind)
                ?.setOnClickListener(bindClickListener)
            requireView().findViewById<EmailAccountStatusView>(R.id.llUCAccountStatus)
                ?.setOnClickListener(bindClickListener)
        }

        // switch account
        requireView().findViewById<LinearLayout>(R.id.llUCSwitch)
            ?.setOnClickListener {
                // Guests see a confirmation tip first, and the route opens only from its confirm
                // button.
                if (isGuest) {
                    guestSwitchAccountTip {
                        RouteUtil.open(requireActivity(), StringFog.decrypt(""))
                    }
                } else {
                    RouteUtil.open(requireActivity(), StringFog.decrypt(""))
                }
            }

        // initDrawer hides the right button. setupWithAccountInfo may show it again and then, in
        // landscape, rebinds the drawer, which hides it unless the settings tab is selected.
        // showGap runs after that because it reads the visibility those steps set.
        initDrawer()
        setupWithAccountInfo(true)
        showGap()
        syncAccountInfo()
    }

    /**
     * Delegates to the shared vertical transition, keyed by this fragment's tag.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return FragmentAnimationUtil.createVerticalTransitAnimation(
            requireActivity(),
            tag,
            transit,
            enter,
            nextAnim
        )
    }

    /**
     * The gap appears only when the bind hint and at least one of the status view or bind button
     * are visible. For example, a guest with passport gets hint and button visible, so the gap
     * shows. A non-guest has the hint hidden, so the gap is hidden.
     */
    private fun showGap() {
        if (requireView().findViewById<TextView>(R.id.tvUCBindHint)?.isVisible == true &&
            (requireView().findViewById<EmailAccountStatusView>(R.id.llUCAccountStatus)
                ?.isVisible == true ||
                    requireView().findViewById<LinearLayout>(R.id.llUCPassportBind)?.isVisible == true)
        ) {
            requireView().findViewById<View>(R.id.ucGap)?.isVisible = true
        } else {
            requireView().findViewById<View>(R.id.ucGap)?.isVisible = false
        }
    }

    /**
     * Rebuilds the layout from the fragment's own accountInfo property instead of the argument,
     * passing needSync as false.
     */
    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        setupWithAccountInfo(false)
        showGap()
    }

    /**
     * In landscape with child fragments, the first press only closes an open keyboard. A later
     * press goes to the top child if its isShowBack is set, and to the default handling otherwise.
     */
    override fun handleBackPressed() {
        if (isLandscape()) {
            val fragments = childFragmentManager.fragments
            if (fragments.isEmpty()) {
                super.handleBackPressed()
            } else {
                if (keyboardVisible) {
                    closeInput()
                    keyboardVisible = false
                } else {
                    // If the last child is not a BaseUCFragment, default back handling runs and
                    // the method returns.
                    val fragment: BaseUCFragment =
                        fragments.last() as? BaseUCFragment ?: run {
                            super.handleBackPressed()
                            return
                        }
                    if (fragment.isShowBack) {
                        fragment.handleBackPressed()
                    } else {
                        super.handleBackPressed()
                    }
                }
            }
        } else {
            super.handleBackPressed()
        }
    }

    override fun onDisplayOrientationChanged() {
        // Recomputed before the base handling because rotation alone can change the color.
        setRootBackgroundColor(getBackgroundColorId())
        super.onDisplayOrientationChanged()
    }

    /**
     * Maps rotation and direction to a color. In left-to-right layout, ROTATION_90 gives the
     * left-nav color and any other landscape rotation gives the main color. Right-to-left layout
     * swaps the two. Portrait always uses the main color.
     */
    @ColorRes
    private fun getBackgroundColorId(): Int {
        return if (isLandscape()) {
            val screenRotation = DeviceUtil.getScreenRotation(activity)
            if (isRtl) {
                if (screenRotation == Surface.ROTATION_90) {
                    R.color.uc_main_bg
                } else {
                    R.color.uc_user_center_left_nav_bg
                }
            } else {
                if (screenRotation == Surface.ROTATION_90) {
                    R.color.uc_user_center_left_nav_bg
                } else {
                    R.color.uc_main_bg
                }
            }
        } else R.color.uc_main_bg
    }

    /**
     * Ignores results whose fragmentSource belongs to another page. On a failed verification,
     * currentBindPlatform stays set until the next click overwrites or clears it.
     */
    override fun onVerifySecurityPwdSuccess(event: SecurityVerifyPasswordResult) {
        if (!TextUtils.equals(event.fragmentSource, StringFog.decrypt(""))) {
            return
        }
        if (event.verifySuccess) {
            // The marker set by bindClickListener selects email binding; any other value is
            // treated as a third-party platform.
            if (currentBindPlatform == StringFog.decrypt("")) {
                bindWithEmail()
            } else {
                bindWithThird()
            }
        }
    }

    /**
     * If the throttle rejects the click, the method returns before clearing currentBindPlatform,
     * so the target stays pending.
     */
    private fun bindWithThird() {
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        // Both the report and the bind need a non-empty platform. userId may be null when there is
        // no account.
        if (!currentBindPlatform.isNullOrEmpty()) {
            thirdPartyViewModel.reportPageBtnClickForPlatform(
                currentBindPlatform!!,
                StringFog.decrypt("")
            )
            thirdPartyViewModel.bindWithThird(
                requireActivity(),
                currentBindPlatform!!,
                accountInfo?.userId,
                StringFog.decrypt("")
            )
        }
        // Cleared on every path past the throttle, even when no bind started.
        currentBindPlatform = null
    }

    /**
     * Opens the email binding route and drops any pending target.
     */
    private fun bindWithEmail() {
        RouteUtil.open(requireActivity(), StringFog.decrypt(""))
        currentBindPlatform = null
    }

    /**
     * Refreshes the status views, the guest-only bind hint, the third-party list and the right
     * button from the current accountInfo.
     */
    private fun setupWithAccountInfo(needSync: Boolean) {
        setAccountStatus()

        requireView().findViewById<TextView>(R.id.tvUCBindHint)?.isVisible = isGuest

        if (LoginTypeMananger.hasThirdPartyIntegrated()) {
            initThirdParties()
        }
        if (showSetting) {
            showRightButton()
            if (!isLandscape()) {
                // The red dot is set here only in portrait; in landscape, the drawer's settings
                // icon shows it through isShowRedHot.
                setRedDotStatus(accountInfo)
            }
        } else {
            hideRightButton()
        }

        if (isLandscape()) {
            // A full rebind lets the drawer pick up a changed item count and the settings red-dot
            // icon.
            drawerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Landscape only. It clears the right button's background and loads the initial sub-fragment
     * into flUCContainer while the drawer starts at tab 0.
     */
    private fun initDrawer() {
        if (!isLandscape()) {
            return
        }

        hideRightButton()
        setRightButtonBackground(null)

        RouteUtil.openSubFragment(
            this,
            StringFog.decrypt(""),
            R.id.flUCContainer
        )

        requireView().findViewById<RecyclerView>(R.id.rvUCDrawer)
            ?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Adding the decoration only once stops spacing from stacking when this runs again. The
        // decoration receives the item count as it is at this moment.
        if (requireView().findViewById<RecyclerView>(R.id.rvUCDrawer)?.itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.rvUCDrawer)
                ?.addItemDecoration(
                    UCGridItemDecoration(
                        0,
                        resources.getDimension(R.dimen.uc_bind_tab_item_vertical_space).toInt(),
                        RecyclerView.VERTICAL,
                        drawerAdapter.itemCount
                    )
                )
        }
        requireView().findViewById<RecyclerView>(R.id.rvUCDrawer)
            ?.adapter = drawerAdapter
    }

    /**
     * Rebuilds the third-party area on each account change, including a new adapter bound to the
     * current accountInfo.
     */
    private fun initThirdParties() {
        if (hasPassportIntegrated) {
            requireView().findViewById<CommonHorizontalDriverView>(
                R.id.llUCThirdLabel
            )?.isVisible = true
            requireView().findViewById<CommonHorizontalDriverView>(
                R.id.llUCThirdLabel
            )?.setText(getStringById(this, R.string.sdk_uc_other_channel_info))
            // The divider line under the label shows only for non-guest accounts.
            requireView().findViewById<CommonHorizontalDriverView>(
                R.id.llUCThirdLabel
            )?.setShowDividerLine(!isGuest)
        }
        requireView().findViewById<ThirdPartyRecyclerView>(R.id.rvUCThird)?.isVisible =
            true
        requireView().findViewById<ThirdPartyRecyclerView>(R.id.rvUCThird)?.run {
            if (useHorizontalLayout) {
                layoutManager =
                    LinearLayoutManager(this@UserCenterFragment.context, RecyclerView.HORIZONTAL, isRtl)
                setMaxShowCount(5)
            } else {
                // The vertical list takes the common horizontal margin on both sides and stretches
                // to full width.
                val margin = this@UserCenterFragment.resources.getDimension(R.dimen.uc_bind_common_horizontal_margin)
                    .toInt()
                (layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                    leftMargin = margin
                    rightMargin = margin
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                layoutManager = LinearLayoutManager(this@UserCenterFragment.context, RecyclerView.VERTICAL, false)
                // Same once-only guard as the drawer decoration, so repeated calls do not add
                // spacing again.
                if (itemDecorationCount == 0) {
                    addItemDecoration(
                        UCGridItemDecoration(
                            0,
                            this@UserCenterFragment.resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space)
                                .toInt(),
                            RecyclerView.VERTICAL,
                            thirdParties.size
                        )
                    )
                }
                setMaxShowCount(0)

                (requireView().findViewById<LinearLayout>(R.id.llUCThird)
                    ?.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                    // The block gets the label top margin for guests or with passport, and 0
                    // otherwise.
                    topMargin = if (isGuest || hasPassportIntegrated) {
                        this@UserCenterFragment.resources.getDimension(R.dimen.uc_bind_other_label_top_margin)
                            .toInt()
                    } else {
                        0
                    }
                }

            }
            adapter = ThirdPartyAdapter(
                requireContext(),
                accountInfo, thirdParties,
                useHorizontalLayout,
                2,
                false,
                thirdPartyClickListener
            )
        }
    }

    /**
     * Opens the verification route with a bundle flag; the outcome comes back through
     * onVerifySecurityPwdSuccess.
     */
    private fun verifySecurityPassword() {
        val bundle = Bundle()
        bundle.putString(
            StringFog.decrypt(""),
            StringFog.decrypt("")
        )
        RouteUtil.open(
            requireActivity(),
            StringFog.decrypt(""),
            bundle
        )
    }

    /**
     * Requests fresh user info for the current userId. The final argument is true only for
     * non-guest accounts.
     */
    internal fun syncAccountInfo() {
        thirdPartyViewModel.getUserInfo(
            accountInfo?.userId,
            StringFog.decrypt(""), false, !isGuest
        )
    }

    /**
     * Closes the keyboard, then shows the tip unless a recent click throttles it. Every dialog
     * button re-hides the navigation bar, and only confirm runs btnConfirmCall.
     */
    private fun guestSwitchAccountTip(
        @StringRes stringRes: Int = R.string.sdk_switch_account_for_no_data_tooltip,
        btnConfirmCall: (() -> Unit)?
    ) {
        closeInput()
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        UCCommonTipDialog().apply {
            setTitle(true, R.string.sdk_warning_title)
            setMessage(stringRes)
            setPositiveBtnText(
                R.string.sdk_confirm_button,
                object : UCCommonTipDialog.OnPositiveButtonClickListener {
                    override fun onClick(view: View?) {
                        this@UserCenterFragment.hideNavigation()
                        btnConfirmCall?.invoke()
                    }
                })
            setNegativeBtnText(
                R.string.sdk_cancel_button,
                object : UCCommonTipDialog.OnNegativeButtonClickListener {
                    override fun onClick(view: View?) {
                        this@UserCenterFragment.hideNavigation()
                    }
                })
            setCloseListener(object : UCCommonTipDialog.OnCloseButtonClickListener {
                override fun onClick(view: View?) {
                    this@UserCenterFragment.hideNavigation()
                }
            })
            UCCommonTipDialog.show(this@UserCenterFragment.requireActivity(), this)
        }
    }

    //set add email and mobile status
    private fun setAccountStatus() {
        // Does nothing without passport. This leaves both the bind button and the status view as
        // the layout defines them.
        if (!hasPassportIntegrated) {
            return
        }
        // When neither email nor mobile is bound, the bind button shows; otherwise the status view
        // shows with the account's details.
        if (accountInfo?.hasBoundEmail() != true && accountInfo?.hasBoundMobile() != true) {
            requireView().findViewById<EmailAccountStatusView>(R.id.llUCAccountStatus)?.isVisible =
                false
            requireView().findViewById<LinearLayout>(R.id.llUCPassportBind)
                ?.isVisible = true
            // Button text: both types integrated gives the placeholder, email only gives the email
            // label, and any other case gives the unbound text.
            if (LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) {
                requireView().findViewById<TextView>(R.id.btnUCEmail)?.text =
                    getStringById(
                        this,
                        R.string.sdk_uc_bind_placeholder_title
                    )
            } else if (LoginTypeMananger.hasEmailIntegrated()) {
                requireView().findViewById<TextView>(R.id.btnUCEmail)?.text =
                    getStringById(
                        this,
                        R.string.sdk_uc_bind_btn_email
                    )
            } else {
                requireView().findViewById<TextView>(R.id.btnUCEmail)?.text =
                    getStringById(
                        this,
                        R.string.sdk_status_unbound_info
                    )
            }
        } else {
            requireView().findViewById<EmailAccountStatusView>(R.id.llUCAccountStatus)?.isVisible =
                true
            requireView().findViewById<LinearLayout>(R.id.llUCPassportBind)
                ?.isVisible = false
            requireView().findViewById<EmailAccountStatusView>(R.id.llUCAccountStatus)
                ?.setAccountInfo(accountInfo)
        }
        // The shadow is drawn only on the visible bind button, using the same radius for corners
        // and blur.
        if (requireView().findViewById<LinearLayout>(R.id.llUCPassportBind)
                ?.isVisible == true
        ) {
            requireView().findViewById<LinearLayout>(R.id.llUCPassportBind)?.let {
                ShadowDrawable.setShadowDrawable(
                    it,
                    resources.getColor(R.color.uc_account_unbind_btn_color),
                    resources.getDimension(R.dimen.uc_account_unbind_btn_radius)
                        .toInt(),
                    resources.getColor(R.color.uc_account_unbind_btn_shadow_color),
                    resources.getDimension(R.dimen.uc_account_unbind_btn_radius)
                        .toInt(),
                    0,
                    resources.getDimension(R.dimen.uc_account_unbind_btn_shadowy)
                        .toInt()
                )
            }
        }
    }

    /**
     * Opens a sub-fragment into the landscape container; isAdd defaults to true.
     */
    fun openSubFragment(fragmentTag: String, bundle: Bundle? = null, isAdd: Boolean = true) {
        RouteUtil.openSubFragment(this, fragmentTag, R.id.flUCContainer, bundle, isAdd)
    }

    /**
     * Landscape drawer with fixed tabs: bind, switch account and, when showSetting holds,
     * settings. selectedPosition marks the highlighted tab.
     */
    private inner class DrawerAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        var selectedPosition = 0

        /**
         * A full rebind updates every tab's selection styling and the right button's visibility.
         */
        private fun refreshViews(position: Int) {
            selectedPosition = position
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.uc_main_left_list_item, parent, false)
            return object : BaseViewHolder(itemView) {}
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            when (position) {
                TAB_BIND_INDEX -> {
                    holder.setImageSrc(
                        R.drawable.uc_main_item_user_center_selector,
                        R.id.ivIcon
                    )
                    holder.setText(R.string.sdk_bind_account_button, R.id.tvName)
                }
                TAB_SWITCH_ACCOUNT_INDEX -> {
                    holder.setImageSrc(
                        R.drawable.uc_main_item_switch_selector,
                        R.id.ivIcon
                    )
                    holder.setText(R.string.sdk_switch_account_button, R.id.tvName)
                }
                else -> {
                    holder.setText(R.string.sdk_uc_setup_tab_title, R.id.tvName)
                    if (accountInfo?.isShowRedHot() == true) {
                        holder.setImageSrc(
                            R.drawable.uc_main_item_setting_redot_selector,
                            R.id.ivIcon
                        )
                    } else {
                        holder.setImageSrc(
                            R.drawable.uc_main_item_setting_selector,
                            R.id.ivIcon
                        )
                    }
                }
            }

            // The selected tab is marked selected and drawn bold; all others use the default
            // typeface.
            holder.itemView.isSelected = selectedPosition == position
            holder.getView<TextView>(R.id.tvName)?.setTypeface(
                if (selectedPosition == position)
                    Typeface.DEFAULT_BOLD
                else Typeface.DEFAULT
            )

            // The listener is set again on each bind. Capturing position is fine because the list
            // is fixed.
            holder.itemView.setOnClickListener(View.OnClickListener {
                // Tapping the already selected tab is a no-op.
                if (selectedPosition == position) {
                    return@OnClickListener
                }
                // Performs the sync that was deferred while in landscape.
                if (isLandscapeSyncUserInfo) {
                    isLandscapeSyncUserInfo = false
                    syncAccountInfo()
                }
                // The autofill save dialog is cancelled on every tab change except switch account.
                if (position != TAB_SWITCH_ACCOUNT_INDEX) {
                    cancelSaveAutofillDialog()
                }
                when (position) {
                    TAB_BIND_INDEX -> {
                        openSubFragment(
                            this@UserCenterFragment,
                            StringFog.decrypt(""),
                            position
                        )
                    }
                    TAB_SWITCH_ACCOUNT_INDEX -> {
                        // For guests, the selection changes only after confirm, because
                        // refreshViews runs inside the dialog callback.
                        if (isGuest) {
                            guestSwitchAccountTip {
                                openSubFragment(
                                    this@UserCenterFragment,
                                    StringFog.decrypt(""),
                                    position
                                )
                            }
                        } else {
                            openSubFragment(this@UserCenterFragment, StringFog.decrypt(""), position)
                        }
                    }
                    else -> {
                        // Only the settings tab gives the right button the FAQ background.
                        setRightButtonBackground(R.drawable.uc_header_help_faq)
                        openSubFragment(this@UserCenterFragment, StringFog.decrypt(""), position)
                    }
                }
            })

            // Every bind sets the same visibility from selectedPosition, so the order in which
            // rows bind does not matter.
            if (selectedPosition == TAB_SETTING_INDEX) {
                showRightButton()
            } else {
                hideRightButton()
            }
        }

        /**
         * The settings tab exists only when showSetting holds, so index 2 is absent otherwise.
         */
        override fun getItemCount() = if (showSetting) 3 else 2

        /**
         * Updates the selection before loading the fragment into flUCContainer.
         */
        private fun openSubFragment(fragment: Fragment?, fragmentTag: String, position: Int) {
            refreshViews(position)
            RouteUtil.openSubFragment(fragment, fragmentTag, R.id.flUCContainer)
        }
    }

    /**
     * Tab positions in the drawer; the settings tab is always last.
     */
    companion object {
        private const val TAB_BIND_INDEX = 0
        private const val TAB_SWITCH_ACCOUNT_INDEX = 1
        private const val TAB_SETTING_INDEX = 2
    }
}
