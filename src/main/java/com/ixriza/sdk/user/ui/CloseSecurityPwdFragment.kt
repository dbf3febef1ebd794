/*
 * Runs the screen where a user turns off their security password by entering it, with side routes
 * to reset it or to open email or mobile fragments. setup wires the views and subscribes to two
 * LiveData streams of securityViewModel. The confirm button calls closeSecurityPwd, which checks
 * the input locally before asking the view model to close the password. Results on
 * securityClosePwdLiveData drive the button's progress state through onCloseSecurityPwdResult. On
 * success, a delayed switch-changed result is posted to the second stream, and its observer then
 * finishes the fragment.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.FAQServiceManager
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.SecurityClosePasswordResult
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.base.widget.UCNormalIconButton

class CloseSecurityPwdFragment : BaseUCFragment() {
    override fun layoutId(): Int {
        return R.layout.uc_close_security_pwd_fragment
    }

    override fun setup() {
        hideTitle()

        requireView().findViewById<TextView?>(R.id.tvContentTitle)?.text =
            getStringById(R.string.sdk_close_security_pwd_title)

        showRightButton()
        // Goes back to the fragment named by showPreviousFragmentTag before finishing; this
        // listener is switched off during the success delay.
        requireView().findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack(
                showPreviousFragmentTag
            )
            finish()
        }
        requireView().findViewById<ImageView?>(R.id.ivRight)?.setImageResource(R.drawable.uc_header_service)
        requireView().findViewById<ImageView?>(R.id.ivRight)?.setOnClickListener {
            FAQServiceManager.showFAQForCloseSecurityPwd(requireActivity(), StringFog.decrypt(""))
        }
        // The confirm button starts disabled and is linked to the password field through
        // addRelatedEditText, so its enabled state is not set anywhere else in this file.
        setLastVisibleViewOpenedKeyboard(requireView().findViewById<SendButton>(R.id.btnConfirmBtn))
        requireView().findViewById<SendButton?>(R.id.btnConfirmBtn)?.isEnabled = false
        requireView().findViewById<SendButton?>(R.id.btnConfirmBtn)?.addRelatedEditText(
            requireView().findViewById<EmailPasswordView?>(R.id.llSecurityPwd)?.editText
        )
        requireView().findViewById<SendButton?>(R.id.btnConfirmBtn)?.setOnClickListener {
            closeSecurityPwd()
        }
        requireView().findViewById<EmailPasswordView?>(R.id.llSecurityPwd)
            ?.setTextHint(getStringById(R.string.sdk_set_new_security_pwd_inputbox))
        requireView().findViewById<EmailPasswordView?>(R.id.llSecurityPwd)?.setDefaultVisible(true)
        // Ties the keyboard's done action on the password field to the confirm button.
        requireView().findViewById<EmailPasswordView?>(R.id.llSecurityPwd)
            ?.setImeActionDoneAndRelatedButton(requireView().findViewById<SendButton?>(R.id.btnConfirmBtn))
        requireView().findViewById<EmailPasswordView?>(R.id.llSecurityPwd)
            ?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        setLastEditText(requireView().findViewById<EmailPasswordView?>(R.id.llSecurityPwd)?.editText)

        requireView().findViewById<TextView?>(R.id.tvResetSecurityPwd)?.setOnClickListener {
            closeInput()
            // When accountInfo is null the tap only closes the keyboard and opens no reset flow.
            accountInfo?.let {
                ResetPwdServiceManager.showResetSecurityPassword(
                    this, it, StringFog.decrypt("")
                )
            }
        }

        requireView().findViewById<UCNormalIconButton?>(R.id.btnEmail)
            ?.setOnClickListener {
                closeInput()
                openFragment(StringFog.decrypt(""))
            }

        requireView().findViewById<UCNormalIconButton?>(R.id.btnMobile)
            ?.setOnClickListener {
                closeInput()
                openFragment(StringFog.decrypt(""))
            }

        // Uses the fragment as the lifecycle owner, so results are delivered only while it is
        // active.
        securityViewModel.securityClosePwdLiveData.observe(
            this,
            Observer { result: SecurityClosePasswordResult ->
                onCloseSecurityPwdResult(result)
            })

        // Only a successful switch change closes the screen; failed results are ignored here.
        securityViewModel.securityPwdSwitchChangeLiveData.observe(this,
            Observer { result: SecurityPwdSwitchChangedResult ->
                if (result.isSuccess) {
                    finish()
                }
            })
        // The operation row stays hidden unless hasPassportAndBind returns true.
        if (!hasPassportAndBind()) {
            requireView().findViewById<RelativeLayout?>(R.id.rlOperation)?.visibility = View.GONE
        }

        when {
            // Branch order matters because a channel counts only when it is integrated and the
            // account has a non-empty value for it. With both email and mobile, both buttons show.
            // If email is integrated but the account email is empty and a mobile exists, the third
            // branch shows only the mobile button. With neither, the whole llOther row is hidden.
            LoginTypeMananger.hasEmailIntegrated() && !accountInfo?.email.isNullOrEmpty() && LoginTypeMananger.hasMobileIntegrated() && !accountInfo?.mobile.isNullOrEmpty() -> {
                // 同时有邮箱和手机，才显示切换 邮箱或手机重置安全密码
                requireView().findViewById<LinearLayout?>(R.id.llOther)?.visibility = View.VISIBLE
                requireView().findViewById<UCNormalIconButton?>(R.id.btnEmail)?.visibility = View.VISIBLE
                requireView().findViewById<UCNormalIconButton?>(R.id.btnMobile)?.visibility = View.VISIBLE
            }
            LoginTypeMananger.hasEmailIntegrated() && !accountInfo?.email.isNullOrEmpty() -> {
                // 只有邮箱，显示并默认切换 邮箱重置安全密码
                requireView().findViewById<LinearLayout?>(R.id.llOther)?.visibility = View.VISIBLE
                requireView().findViewById<UCNormalIconButton?>(R.id.btnEmail)?.visibility = View.VISIBLE
                requireView().findViewById<UCNormalIconButton?>(R.id.btnMobile)?.visibility = View.GONE
            }
            LoginTypeMananger.hasMobileIntegrated() && !accountInfo?.mobile.isNullOrEmpty() -> {
                // 只有手机，显示并默认切换 手机重置安全密码
                requireView().findViewById<LinearLayout?>(R.id.llOther)?.visibility = View.VISIBLE
                requireView().findViewById<UCNormalIconButton?>(R.id.btnMobile)?.visibility = View.VISIBLE
                requireView().findViewById<UCNormalIconButton?>(R.id.btnEmail)?.visibility = View.GONE
            }
            else -> {
                // 默认不显示切换方式
                requireView().findViewById<LinearLayout?>(R.id.llOther)?.visibility = View.GONE
            }
        }

        // Gives the password field the background layout and the reset link to use for its
        // auto-scroll setup.
        requireView().findViewById<EmailPasswordView?>(R.id.llSecurityPwd)?.setAutoScrollConfig(
            requireView().findViewById<LinearLayout>(R.id.rl_background),
            requireView().findViewById<TextView>(R.id.tvResetSecurityPwd)
        )
    }

    override fun onResume() {
        super.onResume()
        // Dismisses the keyboard every time the fragment resumes, including on return from the
        // reset or email and mobile screens.
        closeInput()
    }

    private fun closeSecurityPwd() {
        closeInput()

        val securityPwd =
            requireView().findViewById<EmailPasswordView?>(R.id.llSecurityPwd)?.getPassword()

        // A password that fails the local rule (including a null one, since it is passed as is)
        // marks the field with an error and returns, so no close request is sent.
        if (!securityViewModel.checkCloseVerifySecurityPasswordRule(
                requireActivity(), securityPwd
            )
        ) {
            requireView().findViewById<EmailPasswordView?>(R.id.llSecurityPwd)?.setTextRuleError()
            return
        }
        securityViewModel.closeSecurityPwd(
            requireActivity(), securityPwd
        )
    }

    /**
     * Each check returns, so only the first true flag among isStart, isCompleted and isSuccess is
     * acted on. A result with none of them set changes nothing here.
     */
    fun onCloseSecurityPwdResult(securityClosePasswordResult: SecurityClosePasswordResult) {
        if (securityClosePasswordResult.isStart) {
            requireView().findViewById<SendButton?>(R.id.btnConfirmBtn)?.start()
            return
        }
        if (securityClosePasswordResult.isCompleted) {
            requireView().findViewById<SendButton?>(R.id.btnConfirmBtn)?.stop()
            return
        }
        if (securityClosePasswordResult.isSuccess) {
            ToastUtil.showToastShort(
                activity, R.string.sdk_close_security_pwd_success_message
            )
            // Blocks back navigation while the delayed success step is pending.
            requireView().findViewById<ImageView?>(R.id.ivBack)?.isEnabled = false
            // After 800 ms this sets a successful result on securityPwdSwitchChangeLiveData, which
            // triggers the observer from setup that finishes the fragment. The task is handed to
            // runnableTaskHelper.
            postDelayed(800L, {
                securityViewModel.securityPwdSwitchChangeLiveData.setValue(
                    SecurityPwdSwitchChangedResult(true)
                )
            }, runnableTaskHelper)
            return
        }
    }

    /**
     * Read from the arguments once, on first use. It falls back to an empty string when there are
     * no arguments or the key is missing.
     */
    private val showPreviousFragmentTag: String by lazy {  arguments?.getString(StringFog.decrypt("")) ?: "" }

}
