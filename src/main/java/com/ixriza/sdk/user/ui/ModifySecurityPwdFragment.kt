/*
 * Runs a screen for changing a security password. The user enters the old password, a new password
 * and the new password again, and the confirm button sends all three to securityViewModel once
 * local checks pass. setup wires the three EmailPasswordView fields with hints, a focus chain,
 * keyboard actions and auto-scroll, and registers them with the confirm button. It also observes
 * two LiveData streams: the modify stream drives the button's busy state and closes the screen 800
 * ms after success, while the reset stream closes it as soon as a reset succeeds. The reset link,
 * the customer-service button and the hint text all depend on focus and on hasPassportAndBind.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.FAQServiceManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

class ModifySecurityPwdFragment : BaseUCFragment() {

    /**
     * Receives the result of the reset-password flow started from the reset link. Only a
     * successful result closes the fragment; any other result is ignored here, so the user stays
     * on this screen.
     */
    private val resetPasswordObserver = Observer<SecurityResetPasswordResult> { result ->
        if (result.isSuccess) {
            finish()
        }
    }

    override fun layoutId(): Int {
        return R.layout.uc_modify_security_pwd_fragment
    }

    override fun setup() {

        // Hands the confirm button and the repeat field's edit text to the base class, making the
        // repeat field the last input in the keyboard handling.
        setLastVisibleViewOpenedKeyboard(requireView().findViewById(R.id.btnConfirm))
        setLastEditText(requireView().findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.editText)
        hideTitle()
        requireView().findViewById<TextView?>(R.id.tvContentTitle)?.text = getStringById(R.string.sdk_modify_security_pwd_title)

        // A click only starts the local checks in modifySecurityPwd; the request itself is sent
        // from there.
        requireView().findViewById<SendButton?>(R.id.btnConfirm)?.setOnClickListener {
            modifySecurityPwd()
        }

        /**
         * 设置输入框的提示文本
         */
        requireView().findViewById<EmailPasswordView?>(R.id.llOldPwd)?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_old_inputbox))
        requireView().findViewById<EmailPasswordView?>(R.id.llNewPwd)?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_new_inputbox))
        requireView().findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_reenter_new_inputbox))

        /*
         * 设置焦点，当输入旧密码点击键盘下一个按钮会自动跳转至新密码的输入框
         */
        requireView().findViewById<EmailPasswordView?>(R.id.llOldPwd)?.setNextFocusEditText(requireView().findViewById<EmailPasswordView?>(R.id.llNewPwd)?.editText)
        requireView().findViewById<EmailPasswordView?>(R.id.llNewPwd)?.setNextFocusEditText(requireView().findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.editText)

        // The old-password field gets only the common listener, so focusing it does not touch the
        // hint. The new and repeat fields use onFocusChangeListener, which toggles the hint and
        // then calls the common listener.
        requireView().findViewById<EmailPasswordView?>(R.id.llOldPwd)?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        requireView().findViewById<EmailPasswordView?>(R.id.llNewPwd)?.setEditTextFocusChangeListener(onFocusChangeListener)
        requireView().findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.setEditTextFocusChangeListener(onFocusChangeListener)

        // filterNotNull drops any field missing from the layout, so the loop configures only the
        // fields that exist.
        for (passwordView in arrayOf<EmailPasswordView?>(requireView().findViewById(R.id.llOldPwd), requireView().findViewById(R.id.llNewPwd), requireView().findViewById(R.id.llReNewPwd)).filterNotNull()) {
            passwordView.setDefaultVisible(false)
            // The repeat field is last in the focus chain, so its keyboard action is "done" tied
            // to the confirm button; the other two use "next" to move to the following field.
            if (passwordView == requireView().findViewById<EmailPasswordView?>(R.id.llReNewPwd)) {
                passwordView.setImeActionDoneAndRelatedButton(requireView().findViewById(R.id.btnConfirm))
            } else {
                passwordView.setImeActionNext()
            }
            // Every field is registered with the confirm button, so all three edit texts are
            // linked to it.
            requireView().findViewById<SendButton?>(R.id.btnConfirm)?.addRelatedEditText(passwordView.editText)
        }

        // The button starts disabled before any input is made.
        requireView().findViewById<SendButton?>(R.id.btnConfirm)?.isEnabled = false
        requireView().findViewById<TextView?>(R.id.tvResetSecurityPwd)?.setOnClickListener {
            closeInput()
            // Without account info the reset link does nothing.
            if (accountInfo != null) {
                ResetPwdServiceManager.showResetSecurityPassword(this@ModifySecurityPwdFragment, accountInfo!!, StringFog.decrypt(""))
            }
        }

        // When hasPassportAndBind is false, the reset link is hidden and the right header button
        // becomes a customer-service icon that opens the FAQ.
        if (!hasPassportAndBind()) {
            requireView().findViewById<TextView?>(R.id.tvResetSecurityPwd)?.visibility = View.GONE

            /*
             * 使用通用的显示右边按钮的方法
             */
            showRightButton()
            /*
             * 把右边按钮再设置成联系客服
             */
            requireView().findViewById<ImageView?>(R.id.ivRight)?.setImageResource(R.drawable.uc_header_service)
            /*
             * 给联系客服按钮设置点击功能，即打开FAQ
             */
            requireView().findViewById<ImageView?>(R.id.ivRight)?.setOnClickListener {
                FAQServiceManager.showFAQForCloseSecurityPwd(
                    requireActivity(),
                    StringFog.decrypt("")
                )
            }
        }

        /*
         * 设置观察者
         */
        securityViewModel.securityModifyPwdLiveData.observe(
            this@ModifySecurityPwdFragment
        ) { result ->
            if (result.isStart) {
                // The flags are checked in order: start, then completed, then success. A result
                // that has isStart or isCompleted set never reaches the success branch.
                requireView().findViewById<SendButton?>(R.id.btnConfirm)?.start()
            } else if (result.isCompleted) {
                requireView().findViewById<SendButton?>(R.id.btnConfirm)?.stop()
            } else if (result.isSuccess) {
                ToastUtil.showToastShort(activity, R.string.sdk_modify_security_pwd_success_message)
                // The screen closes 800 ms after the toast, scheduled through runnableTaskHelper.
                postDelayed(800L, { finish() }, runnableTaskHelper)
            }
        }

        /*
         * 重置密码返回的结果
         */
        securityViewModel.securityPwdResetLiveData.observe(this@ModifySecurityPwdFragment, resetPasswordObserver)

        // Auto-scroll is set only when rl_background exists. The new and repeat fields also
        // receive tvPwdHint, the view that pwdHintVisibility shows while they have focus.
        val layout = requireView().findViewById<LinearLayout?>(R.id.rl_background)
        if (layout != null) {
            requireView().findViewById<EmailPasswordView?>(R.id.llOldPwd)?.setAutoScrollConfig(layout)
            requireView().findViewById<EmailPasswordView?>(R.id.llNewPwd)?.setAutoScrollConfig(
                layout,
                requireView().findViewById(R.id.tvPwdHint)
            )
            requireView().findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.setAutoScrollConfig(
                layout,
                requireView().findViewById(R.id.tvPwdHint)
            )
        }
    }

    /**
     * The hint and the reset link are never shown together. With focus true, the hint is shown and
     * the link is hidden. With focus false, the hint is hidden and the link is shown only if
     * hasPassportAndBind is true.
     */
    private fun pwdHintVisibility(hasFocus: Boolean) {
        requireView().findViewById<TextView?>(R.id.tvPwdHint)?.visibility =
            if (hasFocus) View.VISIBLE else View.GONE
        requireView().findViewById<TextView?>(R.id.tvResetSecurityPwd)?.visibility =
            if (hasFocus || !hasPassportAndBind()) View.GONE else View.VISIBLE
    }

    /**
     * 修改安全密码
     */
    private fun modifySecurityPwd() {

        // Hides the keyboard before checking, so any error state on a field is not covered by it.
        closeInput()

        // A missing field yields null, which is passed on as is to the rule checks and the
        // request.
        val oldPassword = requireView().findViewById<EmailPasswordView?>(R.id.llOldPwd)?.getPassword()
        val newPassword = requireView().findViewById<EmailPasswordView?>(R.id.llNewPwd)?.getPassword()
        val newPasswordRepeat = requireView().findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.getPassword()

        // 验证输入的旧密码，新密码，重复后的新密码是否符合规则
        if (!securityViewModel.checkPasswordRule(requireActivity(), oldPassword)) {
            // The checks run in a fixed order: old password, new password, repeat, then equality.
            // The first failure marks its own field and resets the frames of the other two, so
            // only one field shows an error, and then returns. For example, if the old password is
            // valid but the new one fails, only the new field is marked and the old and repeat
            // frames are reset.
            requireView().findViewById<EmailPasswordView?>(R.id.llOldPwd)?.setTextRuleError()
            // 当旧密码出错时，把其余两个输入框正常显示，否则可能出现两个类似状态的提示
            requireView().findViewById<EmailPasswordView?>(R.id.llNewPwd)?.changeBoxFrameResource(false)
            requireView().findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.changeBoxFrameResource(false)
            return
        }
        // This check is reached only after the old password passes.
        if (!securityViewModel.checkPasswordRule(requireActivity(), newPassword)) {
            requireView().findViewById<EmailPasswordView?>(R.id.llNewPwd)?.setTextRuleError()
            // 当新密码出错时，把其余两个输入框正常显示，否则可能出现两个类似状态的提示
            requireView().findViewById<EmailPasswordView?>(R.id.llOldPwd)?.changeBoxFrameResource(false)
            requireView().findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.changeBoxFrameResource(false)
            return
        }
        // This check is reached only after both the old and new passwords pass.
        if (!securityViewModel.checkPasswordRule(requireActivity(), newPasswordRepeat)) {
            requireView().findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.setTextRuleError()
            // 当重复密码出错时，把其余两个输入框正常显示，否则可能出现两个类似状态的提示
            requireView().findViewById<EmailPasswordView?>(R.id.llOldPwd)?.changeBoxFrameResource(false)
            requireView().findViewById<EmailPasswordView?>(R.id.llNewPwd)?.changeBoxFrameResource(false)
            return
        }

        /*
         * 验证两次新密码的内容是否相同
         */
        if (!emailViewModel.checkPasswordEqualsRule(
                requireActivity(),
                newPassword,
                newPasswordRepeat
            )
        ) {
            // A mismatch is reported on the repeat field, not on the new one. This equality check
            // uses emailViewModel, while the rule checks above use securityViewModel.
            requireView().findViewById<EmailPasswordView?>(R.id.llReNewPwd)?.setTextRuleError()
            // 当重复密码出错时，把其余两个输入框正常显示，否则可能出现两个类似状态的提示
            requireView().findViewById<EmailPasswordView?>(R.id.llOldPwd)?.changeBoxFrameResource(false)
            requireView().findViewById<EmailPasswordView?>(R.id.llNewPwd)?.changeBoxFrameResource(false)
            return
        }
        // 用旧密码修改安全密码
        securityViewModel.modifySecurityPwd(
            requireActivity(),
            oldPassword,
            newPassword,
            newPasswordRepeat
        )
    }

    /*
     * 输入框焦点改变监听器，切换密码提示的显示并调用通用的焦点监听
     */
    private val onFocusChangeListener: BaseInputView.EditTextFocusChangeListener = object : BaseInputView.EditTextFocusChangeListener {
        // The hint is updated first, then the call is forwarded to
        // commonEditTextFocusChangeListener, so these fields keep the common focus behavior of the
        // old-password field.
        override fun onFocusChange(view: View, focus: Boolean) {
            pwdHintVisibility(focus)
            commonEditTextFocusChangeListener.onFocusChange(view, focus)
        }
    }
}
