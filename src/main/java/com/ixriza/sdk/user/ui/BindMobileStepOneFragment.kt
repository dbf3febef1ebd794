/*
 * Runs the first step of binding a mobile number: the user picks a country, types a number, and
 * the number is checked against local rules before a bind check goes to MobileViewModel. Three
 * activity-scoped view models link this screen to its neighbours: EmailViewModel carries page
 * switches and scroll offsets, MobileViewModel carries check results, operation status and the
 * picked country, and AnalyticsReportViewModel records page and click events. setup wires the
 * views and observers, and sets the default country last. A bind-check result opens either a
 * second-step page or a no-password bind page, or shows a toast.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.IdentifyIdBindCheckResult
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel

class BindMobileStepOneFragment : BaseFragment() {
    /**
     * Scoped to the activity through requireActivity, so sibling fragments and the country picker
     * share these instances and their LiveData.
     */
    private val emailViewModel: EmailViewModel by viewModels({ requireActivity() })
    private val mobileViewModel: MobileViewModel by viewModels({ requireActivity() })
    private val reportViewModel: AnalyticsReportViewModel by viewModels({ requireActivity() })

    /**
     * Starts as the default country from setup and is replaced by picker results. Its regionCode
     * and regex feed the checks and the next page's arguments: checks get null when no country is
     * set, arguments get "".
     */
    private var country: CountryMobileAreaCodeInfo? = null

    // 是否有editText焦点
    private var isMobileInputFocused = false

    /**
     * Lazy, so the argument is read once on first use. Missing arguments or a missing key give
     * false, which hides the email switch button.
     */
    private val canChange: Boolean by lazy { arguments?.getBoolean(StringFog.decrypt(""), false) ?: false }

    // 手机操作
    private val mobileOperationObserver =
        Observer<Int> { mobileOperationResult -> onMobileOperationResult(mobileOperationResult) }

    override fun layoutId(): Int = R.layout.uc_bind_mobile_step_one_view

    override fun setup() {
        requireView()
            .findViewById<AreaMobileInputView>(R.id.llArea)
            ?.toggleExpand(false)
        requireView()
            .findViewById<AreaMobileInputView>(R.id.llArea)?.editText?.hint =
            getStringById(this, R.string.sdk_uc_mobile_inputbox)
        // The edit text's focus is saved before the picker route opens, so the picker observer
        // knows whether to restore focus on return. Landscape and portrait open different routes.
        requireView()
            .findViewById<AreaMobileInputView>(R.id.llArea)?.setCountryClickListener {
                // 保存焦点
                isMobileInputFocused = requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.editText?.isFocused == true

                val routePath = if (isLandscape()) {
                    StringFog.decrypt("")
                } else {
                    StringFog.decrypt("")
                }

                RouteUtil.open(
                    requireActivity(),
                    routePath
                )
            }
        requireView()
            .findViewById<AreaMobileInputView>(R.id.llArea)
            ?.setImeActionDoneAndRelatedButton(requireView().findViewById<SendButton>(R.id.btnNext))
        // Starts disabled, and the edit text is then registered with the button.
        requireView().findViewById<SendButton>(R.id.btnNext)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.editText)
        // The keyboard is closed before the check runs, so a rule error or the next page appears
        // without it.
        requireView().findViewById<SendButton>(R.id.btnNext)?.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(view: View) {
                    closeInput()
                    checkMobile()
                }
            })
        requireView().findViewById<TextView>(R.id.btnEmail)?.visibility = if (canChange) View.VISIBLE else View.GONE
        // Posting 1 asks whoever observes emailMobilePageChangeLiveData to switch pages. postValue
        // delivers it on the main thread later.
        requireView().findViewById<TextView>(R.id.btnEmail)?.setOnClickListener { emailViewModel.emailMobilePageChangeLiveData.postValue(1) }

        // All three observers use the fragment itself as lifecycle owner.
        mobileViewModel.mobileCheckLiveData.observe(this, Observer<IdentifyIdBindCheckResult> { t ->
            onMobileCheckResult(
                t
            )
        })
        mobileViewModel.mobileOperationResultLiveData.observe(this,mobileOperationObserver)
        mobileViewModel.pickerCountryLiveData.observe(
            this,
            object : Observer<CountryMobileAreaCodeInfo?> {
                override fun onChanged(countryInfo: CountryMobileAreaCodeInfo?) {
                    // A null pick keeps the current country, but focus is still restored below.
                    if (null != countryInfo) {
                        country = countryInfo
                        requireView().findViewById<AreaMobileInputView?>(R.id.llArea)?.setCountry(
                            country
                        )
                    }
                    // Waits for the picker transition time, read from a resource integer, before
                    // refocusing. The activity and view check skips this when the fragment has
                    // gone during the delay.
                    if (isMobileInputFocused) {
                        postDelayed(
                            resources.getInteger(R.integer.uc_country_picker_transitAnimTime).toLong(), actionCallback = {
                            if (activity != null && requireView().findViewById<AreaMobileInputView>(R.id.llArea) != null) {
                                requestFocus()
                                delayComputeScrollY()
                            }
                        })
                    }
                }
            }
        )
        country = CountryManager.getInstance().getDefaultCountry()
        requireView().findViewById<AreaMobileInputView?>(R.id.llArea)?.setCountry(country)

        // The scroll container is the grandparent of mRootView, and btnEmail is the reference view
        // for auto-scroll.
        mRootView?.let { globalView ->
            requireView().findViewById<AreaMobileInputView?>(R.id.llArea)?.let {
                (globalView.parent.parent as View).let { scrollView ->
                    it.setAutoScrollConfig(scrollView, requireView().findViewById<TextView?>(R.id.btnEmail))
                }
            }
        }
    }

    /**
     * Focus is requested only in portrait after the enter animation.
     */
    override fun onAnimationEnd(animation: Animation?) {
        if (isLandscape()) return
        requestFocus()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (isLandscape()) return
            requestFocus()
            delayComputeScrollY()
        }
    }

    /**
     * An empty number gets focus and the keyboard. A number already typed closes the keyboard, so
     * coming back to a filled form does not pop it up.
     */
    private fun requestFocus() {
        if (TextUtils.isEmpty(requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.mobile)) {
            requireView().findViewById<AreaMobileInputView?>(R.id.llArea)?.editText?.requestFocus()
            openInput(requireView().findViewById<AreaMobileInputView>(
                    R.id.llArea
                )?.editText
            )
        } else {
            closeInput()
        }
    }

    /**
     * Acts only if the mobile edit text holds the activity's current focus. After 100 ms the
     * needed scroll is computed, and a null result counts as 0. The offset is sent unless it is 0
     * while the keyboard is visible. For example, 0 with the keyboard hidden still sends (0, 0) to
     * reset the scroll, while 0 with the keyboard shown sends nothing.
     */
    internal fun delayComputeScrollY() {
        if (requireView().findViewById<AreaMobileInputView?>(R.id.llArea)?.editText != activity?.currentFocus) return
        postDelayed(100, actionCallback = {
            val scrollY = ScrollerViewHelper.computeOpenedKeyboardScrollY(
                    requireActivity(),
                    mRootView,
                    requireView().findViewById<TextView?>(R.id.btnEmail)
                ) ?: 0
            if (scrollY != 0 || !keyboardVisible) {
                emailViewModel.scrollerViewLiveData.setValue(
                    ScrollerViewByOffset(0, scrollY)
                )
            }
        })
    }

    /**
     * The page-view end event (false) is reported only if the fragment is visible when its view is
     * destroyed.
     */
    override fun onDestroyView() {
        if (!isHidden) {
            reportViewModel.reportPagePV(
                false,
                StringFog.decrypt("")
            )
        }
        super.onDestroyView()
    }

    /**
     * The click is reported first. A failed rule check marks the input as an error and sends no
     * request. On success, checkMobileForBind's answer arrives later through mobileCheckLiveData
     * and onMobileCheckResult.
     */
    private fun checkMobile() {
        reportViewModel.reportPageBtnClick(
            StringFog.decrypt(""),
            StringFog.decrypt("")
        )
        // 检查手机号
        val areaCode = requireView().findViewById<AreaMobileInputView?>(R.id.llArea)?.areaCode
        val mobile = requireView().findViewById<AreaMobileInputView?>(R.id.llArea)?.mobile
        if (!mobileViewModel.checkMobileRule(
                requireActivity(),
                areaCode,
                mobile,
                country?.regionCode,
                country?.regex
            )
        ) {
            requireView().findViewById<AreaMobileInputView?>(R.id.llArea)?.setTextRuleError()
            return
        }
        mobileViewModel.checkMobileForBind(
            requireActivity(),
            areaCode,
            mobile,
            country?.regionCode,
            country?.regex,
            StringFog.decrypt("")
        )
    }

    /**
     * Decision order: if passportcreated is set and a non-guest account is logged in, the "already
     * used" toast shows. If passportcreated is set with no account or a guest account,
     * projectExisted gives the "registered" toast, otherwise the no-password bind page opens. If
     * passportcreated is not set, bindflag opens the no-password bind page, otherwise step two
     * opens. For example, passportcreated false and bindflag false goes to openBindStepTwo.
     */
    private fun onMobileCheckResult(mobileCheckResult: IdentifyIdBindCheckResult) {
        if (mobileCheckResult.passportcreated) {
            val loginedAccount = AccountManager.getInstance().loginedAccount
            if (loginedAccount != null && !loginedAccount.isGuest) {
                ToastUtil.showToast(
                    activity,
                    getString(R.string.sdk_mobile_has_been_used_message),
                    Toast.LENGTH_LONG
                )
            } else {
                if (mobileCheckResult.projectExisted) {
                    ToastUtil.showToast(
                        activity,
                        getString(R.string.sdk_uc_hint_reg_mobile_registered),
                        Toast.LENGTH_LONG
                    )
                } else {
                    bindMobileNoPwd()
                }
            }
        } else {
            if (mobileCheckResult.bindflag) {
                bindMobileNoPwd()
            } else {
                openBindStepTwo(mobileCheckResult)
            }
        }
    }

    /**
     * Status 1 disables the email switch and starts the button's busy state. Statuses 3 and 4 undo
     * both. Any other value, such as 2, changes nothing.
     */
    private fun onMobileOperationResult(operationResult: Int) {
        when (operationResult) {
            1 -> {
                requireView().findViewById<TextView?>(R.id.btnEmail)?.isEnabled = false
                requireView().findViewById<SendButton?>(R.id.btnNext)?.start()
            }
            3, 4 -> {
                requireView().findViewById<TextView?>(R.id.btnEmail)?.isEnabled = true
                requireView().findViewById<SendButton?>(R.id.btnNext)?.stop()
            }
        }
    }

    /**
     * Builds the same bundle as bindMobileNoPwd except for the final boolean, true here. areaCode
     * and mobile may be null, while regionCode and regex fall back to "". The keys must match what
     * the destination fragment reads.
     */
    private fun openBindStepTwo(mobileCheckResult: IdentifyIdBindCheckResult) {
        closeInput()
        val args = Bundle()
        args.putString(
            StringFog.decrypt(""),
            requireView().findViewById<AreaMobileInputView?>(R.id.llArea)?.areaCode
        )
        args.putString(StringFog.decrypt(""), requireView().findViewById<AreaMobileInputView?>(R.id.llArea)?.mobile)
        args.putString(StringFog.decrypt(""), country?.regionCode ?: "")
        args.putString(StringFog.decrypt(""), country?.regex ?: "")
        args.putBoolean(StringFog.decrypt(""), true)
        openFragment(StringFog.decrypt(""), args)
    }

    /**
     * Same arguments as openBindStepTwo, but the final flag is false and a different destination
     * opens.
     */
    private fun bindMobileNoPwd() {
        closeInput()
        val args = Bundle()
        args.putString(
            StringFog.decrypt(""),
            requireView().findViewById<AreaMobileInputView?>(R.id.llArea)?.areaCode
        )
        args.putString(StringFog.decrypt(""), requireView().findViewById<AreaMobileInputView?>(R.id.llArea)?.mobile)
        args.putString(StringFog.decrypt(""), country?.regionCode ?: "")
        args.putString(StringFog.decrypt(""), country?.regex ?: "")
        args.putBoolean(StringFog.decrypt(""), false)
        openFragment(StringFog.decrypt(""), args)
    }
}
