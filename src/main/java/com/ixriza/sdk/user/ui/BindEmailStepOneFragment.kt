/*
 * Runs the first step of binding an email: it reads the address from the EmailInputView, checks it
 * locally through EmailViewModel and only then asks the view model to check it for binding, with
 * results coming back through LiveData. emailOperationResultLiveData switches the send button's
 * progress state and the mobile button's enabled state, while emailCheckLiveData picks the flags
 * put into a Bundle before the next fragment opens. Both view models live in the host activity's
 * store, so any fragment of that activity asking for these classes gets the same instances, which
 * carry page switches and scroll offsets. Keyboard focus and scroll adjustment run after the enter
 * animation or when the fragment is shown again, and are skipped in landscape.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.IdentifyIdBindCheckResult
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel

class BindEmailStepOneFragment : BaseFragment() {
    /**
     * The producer hands back the activity's ViewModelStore, so this view model outlives the
     * fragment's view and is shared across the activity.
     */
    private val emailViewModel by createViewModelLazy(EmailViewModel::class, BindEmailStepOneViewModelStoreProducer { requireActivity() })
    private val reportViewModel by createViewModelLazy(AnalyticsReportViewModel::class, BindEmailStepOneViewModelStoreProducer { requireActivity() })

    private val emailOperationObserver = Observer<Int> {
        onEmailOperationResult(it)
    }

    override fun layoutId(): Int {
        return R.layout.uc_bind_step_one_view
    }

    override fun setup() {
        requireView().findViewById<EmailInputView>(R.id.llEmail)?.toggleExpand(false)
        requireView().findViewById<EmailInputView>(R.id.llEmail)?.editText?.setHint(getStringById(R.string.sdk_uc_email_inputbox))

        requireView().findViewById<EmailInputView>(R.id.llEmail)
            ?.setImeActionDoneAndRelatedButton(
                requireView().findViewById(
                    R.id.btnNext
                )
            )
        requireView().findViewById<SendButton>(R.id.btnNext)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(
            requireView().findViewById<EmailInputView>(
                R.id.llEmail
            )?.editText
        )

        // Order matters: the keyboard is closed and the click reported first, then a bind check is
        // sent only if checkEmailRule passes; otherwise the input shows a rule error and no
        // request is made.
        requireView().findViewById<SendButton>(R.id.btnNext).setOnClickListener {
            closeInput()
            reportViewModel.reportPageBtnClick(StringFog.decrypt(""), StringFog.decrypt(""))

            if (emailViewModel.checkEmailRule(
                    requireActivity(),
                    requireView().findViewById<EmailInputView>(R.id.llEmail).getEmail()
                )
            ) {
                emailViewModel.checkEmailForBind(
                    requireActivity(),
                    requireView().findViewById<EmailInputView>(R.id.llEmail).getEmail(),
                    StringFog.decrypt("")
                )
            } else {
                requireView().findViewById<EmailInputView>(R.id.llEmail)?.setTextRuleError()
            }
        }
        // canChange is false when there are no arguments or the key is absent, which hides the
        // switch-to-mobile button.
        requireView().findViewById<TextView>(R.id.btnMobile)?.visibility =
            if (canChange) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.btnMobile)?.setOnClickListener {
            // postValue delivers the value later on the main thread, so whoever observes the
            // shared page-switch LiveData reacts asynchronously.
            emailViewModel.emailMobilePageChangeLiveData.postValue(2)
        }
        emailViewModel.emailCheckLiveData.observe(this) {
            onEmailCheckResult(it)
        }
        emailViewModel.emailOperationResultLiveData.observe(this, emailOperationObserver)

        // The root view's grandparent is passed as the view to scroll, with btnMobile as the
        // second argument; nothing is configured while mRootView is null.
        mRootView?.let {
            requireView().findViewById<EmailInputView>(R.id.llEmail)
                ?.setAutoScrollConfig(
                    (it.parent.parent as View),
                    requireView().findViewById(R.id.btnMobile)
                )
        }
    }

    /**
     * In portrait, an empty email field gets focus and the keyboard; a filled one closes the
     * keyboard.
     */
    override fun onAnimationEnd(animation: Animation?) {
        if (isLandscape()) {
            return
        }
        if (TextUtils.isEmpty(requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEmail())) {
            requireView().findViewById<EmailInputView>(R.id.llEmail)?.editText?.requestFocus()

            openInput(requireView().findViewById<EmailInputView>(R.id.llEmail)?.editText)
        } else {
            closeInput()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the fragment again reuses onAnimationEnd with a null animation to restore focus,
        // then recomputes the scroll offset.
        if (!hidden) {
            if (isLandscape()) {
                return
            }
            onAnimationEnd(null)
            delayComputeScrollY()
        }
    }

    /**
     * Example: passportcreated false, validflag false, bindflag true gives offerMobileBind true,
     * needAlertBindAndAuthor true, hasBindMobile true; with validflag true and bindflag true all
     * three are false.
     */
    private fun onEmailCheckResult(emailCheckResult: IdentifyIdBindCheckResult) {
        // Re-enables the mobile button, which is disabled while an operation result of 1 is in
        // effect.
        requireView().findViewById<TextView>(R.id.btnMobile)?.isEnabled = true

        if (emailCheckResult.passportcreated) {
            val accountInfo = AccountManager.getInstance().loginedAccount
            // 如果绑定的是当前游客账号，不提示已被使用
            if (null == accountInfo || accountInfo.isGuest()) {
                if (emailCheckResult.projectExisted) {
                    ToastUtil.showToast(activity, getString(R.string.sdk_uc_hint_reg_email_registered), Toast.LENGTH_LONG)
                } else {
                    // The shared result object is changed here, so step two receives false as its
                    // valid flag.
                    emailCheckResult.validflag = false
                    openBindStepTwo(emailCheckResult, needAlertBindAndAuthor = true)
                }
            } else {
                ToastUtil.showToast(activity, getString(R.string.sdk_email_has_been_used_message), Toast.LENGTH_LONG)
            }
        } else if (emailCheckResult.validflag) {
            if (emailCheckResult.bindflag) {
                openBindStepTwo(emailCheckResult, false, needAlertBindAndAuthor = false, hasBindMobile = false)
            } else {
                openBindStepTwo(emailCheckResult)
            }
        } else {
            if (emailCheckResult.bindflag) {
                openBindStepTwo(emailCheckResult, needAlertBindAndAuthor = true, hasBindMobile = true)
            } else {
                openBindStepTwo(emailCheckResult)
            }
        }
    }

    private fun openBindStepTwo(
        emailCheckResult: IdentifyIdBindCheckResult,
        offerMobileBind: Boolean = true,
        needAlertBindAndAuthor: Boolean = false,
        hasBindMobile: Boolean = false
    ) {
        // The email is read again from the input view, not from the check result, so it may be
        // null if the view is missing.
        closeInput()
        val bundle = Bundle()
        bundle.putString(
            StringFog.decrypt(""),
            requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEmail()
        )
        bundle.putBoolean(StringFog.decrypt(""), emailCheckResult.validflag)
        bundle.putBoolean(
            StringFog.decrypt(""),
            offerMobileBind
        )
        bundle.putBoolean(StringFog.decrypt(""), needAlertBindAndAuthor)
        bundle.putBoolean(StringFog.decrypt(""), hasBindMobile)
        openFragment(StringFog.decrypt(""), bundle)
    }

    /**
     * A value of 1 starts the send button's progress and disables the mobile button; any other
     * value stops it and re-enables the button.
     */
    private fun onEmailOperationResult(result: Int) {
        if (result != 1) {
            requireView().findViewById<TextView>(R.id.btnMobile)?.isEnabled = true
            requireView().findViewById<SendButton>(R.id.btnNext)?.stop()
        } else {
            requireView().findViewById<TextView>(R.id.btnMobile)?.isEnabled = false
            requireView().findViewById<SendButton>(R.id.btnNext)?.start()
        }
    }

    internal fun delayComputeScrollY() {
        // Works only while the email field holds focus; otherwise no scroll offset is published.
        if (requireView().findViewById<EmailInputView>(R.id.llEmail)?.editText != activity?.currentFocus) {
            return
        }
        // After 100 ms a null computed offset counts as 0; an offset of 0 while the keyboard is
        // visible leaves the current scroll untouched.
        postDelayed(100, {
            val scrollY = ScrollerViewHelper.computeOpenedKeyboardScrollY(
                requireActivity(),
                mRootView,
                requireView().findViewById(R.id.btnMobile)
            ) ?: 0
            if (scrollY == 0 && keyboardVisible) {
                return@postDelayed
            }
            // Setting value directly requires the main thread, unlike the postValue used for the
            // page switch.
            emailViewModel.scrollerViewLiveData.value = ScrollerViewByOffset(0, scrollY)
        })
    }

    /**
     * Read once on first access, so later changes to arguments are not seen.
     */
    private val canChange: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }

    override fun onDestroyView() {
        // A page-view report with false is sent only when the view is destroyed while visible;
        // hidden fragments send none.
        if (!isHidden) {
            reportViewModel.reportPagePV(false, StringFog.decrypt(""))
        }
        super.onDestroyView()
    }
}
