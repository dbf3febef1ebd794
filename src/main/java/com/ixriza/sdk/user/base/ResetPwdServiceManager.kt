/*
 * Routes a player into resetting the login password or the security password, picking the screen
 * from which of the email and mobile login types LoginTypeMananger reports as integrated. When
 * both apply, a selector fragment is shown behind a fast-click throttle. Its choice comes back as
 * an Int to one of the two callback classes at the bottom, which open the matching fragment with
 * the same bundle. When no route can be offered, a tip dialog sends the player to the FAQ instead.
 * All navigation goes through the BaseFragment passed in, which must be attached to an activity.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.ui.BaseFragment
import com.ixriza.sdk.user.ui.ResetMobilePwdFragment
import com.ixriza.sdk.user.ui.UCCommonTipDialog
import com.ixriza.sdk.user.ui.UCResetPwdSelectorFragment

object ResetPwdServiceManager {

    /**
     * Picks one path: with both types integrated it shows the selector, with only email or only
     * mobile it opens that fragment directly, and with neither integrated it does nothing.
     */
    fun showResetPassword(fragment: BaseFragment, bundle: Bundle) {
        // requireActivity throws when the fragment is not attached, so a detached fragment fails
        // here before any route is chosen.
        fragment.requireActivity()
        if (LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()) {
            showResetPwdSelector(fragment, bundle)
        } else if (LoginTypeMananger.hasEmailIntegrated()) {
            fragment.openFragment(StringFog.decrypt(""), bundle)
        } else if (LoginTypeMananger.hasMobileIntegrated()) {
            fragment.openFragment(StringFog.decrypt(""), bundle)
        }
    }


    /**
     * Unlike the login reset, a route is offered only when its type is integrated and the account
     * actually has that contact filled in. Otherwise a failure dialog with an FAQ button is shown.
     * A null bundle is passed through as is.
     */
    fun showResetSecurityPassword(
        fragment: BaseFragment, accountInfo: AccountInfo, faqEntry: String,
        bundle: Bundle? = null
    ) {
        val activity = fragment.requireActivity()
        val hasEmail = LoginTypeMananger.hasEmailIntegrated()
            && !TextUtils.isEmpty(accountInfo.email)
        val hasMobile = LoginTypeMananger.hasMobileIntegrated()
            && !TextUtils.isEmpty(accountInfo.mobile)
        if (hasEmail && hasMobile) {
            // A repeated call under the same throttle key that the helper does not count as
            // effective returns without showing the selector.
            if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                return
            }
            val callback = SecurityPwdSelectorCallback(fragment, bundle)
            UCResetPwdSelectorFragment.show(
                activity, true, R.string.sdk_uc_resetSafe_from_mobile,
                R.string.sdk_uc_resetSafe_from_email, bundle, callback
            )
            return
        } else if (LoginTypeMananger.hasEmailIntegrated() && !TextUtils.isEmpty(accountInfo.email)) {
            fragment.openFragment(StringFog.decrypt(""), bundle)
            return
        } else if (LoginTypeMananger.hasMobileIntegrated() && !TextUtils.isEmpty(accountInfo.mobile)) {
            fragment.openFragment(StringFog.decrypt(""), bundle)
            return
        }
        // If mobile is integrated here, the account has no mobile, since a filled one would have
        // returned above. For example, mobile integrated with both fields empty shows the
        // unbound-mobile hint.
        val messageId = if (LoginTypeMananger.hasMobileIntegrated()) {
            R.string.sdk_uc_unverifyemail_unboundmobile_hint
        } else {
            R.string.sdk_uc_unverifyemail_hint
        }
        val dialog = UCCommonTipDialog()
        dialog.arguments = bundle
        dialog.setTitle(true, R.string.sdk_fail_title)
        dialog.setMessage(messageId)
        dialog.setPositiveBtnText(
            R.string.sdk_uc_btn_contactFaq,
            object : UCCommonTipDialog.OnPositiveButtonClickListener {
                override fun onClick(v: View?) {
                    // activity and faqEntry are captured when the dialog is built and used at
                    // click time.
                    FAQServiceManager.showFAQForCloseSecurityPwd(activity, faqEntry)
                }

            })
        UCCommonTipDialog.show(activity, dialog)
    }

    fun showResetPwdSelector(fragment: BaseFragment, bundle: Bundle) {
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        val activity = fragment.requireActivity()
        // The callback keeps this fragment and bundle, so the route opened after the player
        // chooses uses the bundle given now.
        val callback = ResetPwdSelectorCallback(fragment, bundle)
        // The selector's texts and bundle keep their defaults
        UCResetPwdSelectorFragment.show(activity, true) { callback(it) }
    }


    /**
     * needVerifyEmail chooses between a verify-or-FAQ dialog and an FAQ-only dialog. Both show
     * messageResId under the failure title.
     */
    fun showResetPwdDialog(
        fragment: BaseFragment, bundle: Bundle, fragmentSource: String?,
        needVerifyEmail: Boolean = true, messageResId: Int?, email: String? = null
    ) {
        val activity = fragment.requireActivity()
        val dialog = UCCommonTipDialog()
        // The dialog gets a copy, so the keys put on click below change the caller's bundle that
        // is handed to openFragment, not the dialog's arguments.
        dialog.arguments = Bundle(bundle)
        if (needVerifyEmail) {
            dialog.setTitle(true, R.string.sdk_fail_title)
            dialog.setMessage(messageResId)
            dialog.setPositiveBtnText(
                R.string.sdk_uc_btn_verify,
                object : UCCommonTipDialog.OnPositiveButtonClickListener {
                    override fun onClick(v: View?) {
                        // These two entries are written only when the player taps verify, just
                        // before the bundle is passed on.
                        bundle.putBoolean(StringFog.decrypt(""), true)
                        bundle.putString(StringFog.decrypt(""), fragmentSource)
                        fragment.openFragment(StringFog.decrypt(""), bundle)
                        UserEventReportManager.getInstance()
                            .reportRestPwd(fragmentSource, null, StringFog.decrypt(""), null)
                        // Guide reports fire only with a non-empty email, and each of the three
                        // buttons sends its own report.
                        if (!TextUtils.isEmpty(email)) {
                            UserEventReportManager.getInstance()
                                .reportEmailVerifyForGuide(fragment, StringFog.decrypt(""), email)
                        }
                    }
                })
            dialog.setNegativeBtnText(
                R.string.sdk_uc_btn_contactFaq,
                object : UCCommonTipDialog.OnNegativeButtonClickListener {
                    override fun onClick(v: View?) {
                        resetPwdWithFaq(activity, fragmentSource)
                        if (!TextUtils.isEmpty(email)) {
                            UserEventReportManager.getInstance()
                                .reportEmailVerifyForGuide(fragment, StringFog.decrypt(""), email)
                        }
                    }

                })
            dialog.setCloseListener(object : UCCommonTipDialog.OnCloseButtonClickListener {
                override fun onClick(v: View?) {
                    if (!TextUtils.isEmpty(email)) {
                        UserEventReportManager.getInstance()
                            .reportEmailVerifyForGuide(fragment, StringFog.decrypt(""), email)
                    }
                }

            })
        } else {
            // This branch sets no close listener and sends no report.
            dialog.setTitle(true, R.string.sdk_fail_title)
            dialog.setMessage(messageResId)
            dialog.setPositiveBtnText(
                R.string.sdk_uc_btn_contactFaq,
                object : UCCommonTipDialog.OnPositiveButtonClickListener {
                    override fun onClick(v: View?) {
                        resetPwdWithFaq(activity, fragmentSource)
                    }
                })
        }
        UCCommonTipDialog.show(activity, dialog)
    }

    /**
     * Both FAQ buttons in showResetPwdDialog come here. A null activity is passed on unchanged.
     */
    fun resetPwdWithFaq(activity: Activity?, fragmentSource: String?) {
        FAQServiceManager.showFAQForResetPwd(activity, fragmentSource)
    }
}

/** Opens the reset of the security password the player picked: 0 by mobile, 1 by email. */
internal class SecurityPwdSelectorCallback(private val fragment: BaseFragment, private val bundle: Bundle?) : (Int) -> Unit {
    override fun invoke(which: Int) {
        // Any value other than 0, not just 1, opens the second route. For example, which 2 opens
        // the same fragment as 1.
        fragment.openFragment(if (which == 0) StringFog.decrypt("") else StringFog.decrypt(""), bundle)
    }
}

/** Opens the password reset the player picked: 0 by mobile, 1 by email. */
internal class ResetPwdSelectorCallback(private val fragment: BaseFragment, private val bundle: Bundle) : (Int) -> Unit {
    override fun invoke(which: Int) {
        // The mobile route is named by ResetMobilePwdFragment's class name, so the name opened
        // here follows that class if it is renamed.
        fragment.openFragment(if (which == 0) ResetMobilePwdFragment::class.java.name else StringFog.decrypt(""), bundle)
    }
}
