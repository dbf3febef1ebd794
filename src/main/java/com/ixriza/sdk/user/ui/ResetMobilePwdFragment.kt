/*
 * Drives a password reset by mobile verification code: setup reads the fragment arguments, falls
 * back to the cached account for any missing mobile data, fills the area and mobile input, and
 * wires the verify-code and new-password inputs to the confirm button. The country is resolved
 * either from a default or through countryViewModel.searchCountry, and either path may send the
 * first code automatically. srcMobile and srcMobileEncrypt are shared state. needEncryptMobile
 * compares them with the input to decide whether the typed plaintext or the stored ciphertext goes
 * to mobileViewModel. The confirm button runs modify, and the live data observers then drive the
 * button state, the countdown and the final close.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.encrypt
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * Every input view is looked up again through requireView().findViewById, so each method must only
 * run while the fragment's view exists.
 */
internal class ResetMobilePwdFragment : BaseUCFragment() {

    /**
     * Read once in setup. It is passed unchanged to the reset dialog and to the reset report.
     */
    private var fragmentSource: String? = null

    /**
     * 源手机号，用于判断输入框中的手机号是否被修改，未修改时不需要进行加密
     */
    private var srcMobile: String? = ""

    /**
     * 源手机号密文，用于修改
     */
    private var srcMobileEncrypt: String? = ""
    /**
     * Filled by the picker, by the single-country search or by the default. Its regionCode and
     * regex feed both mobile checks.
     */
    private var country: CountryMobileAreaCodeInfo? = null

    /**
     * Prefers the accountInfo from the base class and otherwise reads the account from storage. It
     * can still be null, which is why setup reads its fields with orEmpty.
     */
    private val userInfo: AccountInfo? by lazy {
        accountInfo ?: AccountManager.getInstance().accountFromSp
    }
    /**
     * False when the arguments or the flag are missing. Only resetDimension reads it.
     */
    private val isLaunchLogin: Boolean by lazy { arguments?.getBoolean(StringFog.decrypt(""), false) ?: false }


    override fun layoutId(): Int {
        return R.layout.uc_mobile_pwd_reset_fragment
    }

    override fun setup() {
        hideTitle()
        requireView().findViewById<TextView>(R.id.tvContentTitle)?.text = getStringById(R.string.sdk_reset_password_title)
        // Paired with closeDatabase in the back click, which is also the path the success flow
        // takes through performClick.
        countryViewModel.openDatabase()
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            countryViewModel.closeDatabase()
            finish()
        }
        setLastVisibleViewOpenedKeyboard(requireView().findViewById<SendButton>(R.id.btnConfirm))

        setLastEditText(requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.editText)

        fragmentSource = arguments?.getString(StringFog.decrypt(""))
        // Defaults to true, so the mobile stays editable unless the caller turns it off.
        val canEditable = arguments?.getBoolean(StringFog.decrypt(""), true) ?: true
        var argsAreaCode = arguments?.getString(StringFog.decrypt(""))
        var argsMobile = arguments?.getString(StringFog.decrypt(""))
        val argsRegionCode = arguments?.getString(StringFog.decrypt(""))
        srcMobileEncrypt = arguments?.getString(StringFog.decrypt(""))
        if (argsAreaCode.isNullOrEmpty()) {
            argsAreaCode = userInfo?.areaCode.orEmpty()
        }
        // An argument mobile that is empty or fails isNumberOrStar is swapped for the cached one,
        // together with its ciphertext. For example, an argument of "abc" leads to the cached
        // mobile and cached encryptMobile being used together, so they never mix sources.
        if (argsMobile.isNullOrEmpty() || !CheckUtil.isNumberOrStar(argsMobile)) {
            //为空 或者 不能转数字，尝试用缓存中的手机号
            argsMobile = userInfo?.mobile.orEmpty()
            //手机号密文也使用缓存中的
            srcMobileEncrypt = userInfo?.encryptMobile.orEmpty()
        }
        //参数中没有地区码时，使用缓存账号的地区码
        val argsIso = if (argsRegionCode.isNullOrEmpty()) {
            userInfo?.regionCode
        } else {
            argsRegionCode
        }

        // Captured after the fallback so that needEncryptMobile compares the input against what
        // was actually shown.
        srcMobile = argsMobile
        val inputViews: MutableList<BaseInputView> = arrayListOf(
            requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
        )
        requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setCanEditable(canEditable)
        //初始化 区域选择
        if (canEditable) {
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setCountryClickListener {
                // Remembers whether the mobile field had focus before leaving for the picker, so
                // the pickerCountryLiveData observer can give it focus back.
                isMobileInputFocused = requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.editText?.isFocused == true
                // The picker route depends on orientation.
                val routePath = if (isLandscape()) {
                    StringFog.decrypt("")
                } else {
                    StringFog.decrypt("")
                }
                RouteUtil.open(requireActivity(), routePath)
            }
            inputViews.add(requireView().findViewById<AreaMobileInputView>(R.id.llArea))
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setNextFocusEditText(requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.editText)
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setImeActionNext()
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
            // The mobile edit text is registered with the confirm button only in editable mode.
            // The verify-code and password edit texts are registered below in both modes.
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.editText)
        } else {
            // In read-only mode the field keeps the passed mobile and only loses its background.
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setBackground(null)
        }
        requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setAreaCode(argsAreaCode)
        requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setMobile(argsMobile)
        requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.toggleExpand(false)
        //初始化新密码输入
        requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.setTextHint(getStringById(R.string.sdk_new_password_inputbox))
        requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.setDefaultVisible(true)
        requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.setImeActionDoneAndRelatedButton(requireView().findViewById<SendButton>(R.id.btnConfirm))
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.editText)
        requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.setEditTextFocusChangeListener(object : BaseInputView.EditTextFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                // The password hint shows only while the new-password field has focus, then the
                // shared focus handling still runs.
                requireView().findViewById<TextView>(R.id.tvPwdHint)?.visibility = if (hasFocus) View.VISIBLE else View.GONE
                commonEditTextFocusChangeListener.onFocusChange(view, hasFocus)
            }
        })
        //确定
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.setOnClickListener {
            closeInput()
            modify()
        }
        //初始化手机验证码输入
        requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setSendText(getStringById(R.string.sdk_send_button))
        requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.editText?.setHint(getStringById(R.string.sdk_uc_mobileCode_inputbox))
        requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setSendVerifyAction {
            closeInput()
            sendMobileVerifyCode()
        }
        requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setNextFocusEditText(requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.editText)
        requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setImeActionNext()
        requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.editText)
        // The confirm button starts disabled.
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.isEnabled = false
        // Integer codes from sending a code are mapped to view changes in onSendVerifyCode.
        mobileViewModel.mobileSendVerifyCodeLiveData.observe(this, Observer { integer -> onSendVerifyCode(integer) })
        mobileViewModel.resetPasswordLiveData.observe(this, Observer { passportResetPasswordResult: PassportResetPasswordResult -> onResetPasswordResult(passportResetPasswordResult) })
        mobileViewModel.pickerCountryLiveData.observe(this, Observer { countryInfo: CountryMobileAreaCodeInfo? ->
            countryInfo?.let {
                country = countryInfo
                requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(country)
            }
            // Focus is restored only if it was set before the picker opened. The delay equals the
            // picker's transit animation time.
            if (isMobileInputFocused) {
                val transitAnimTime: Long = resources.getInteger(R.integer.uc_country_picker_transitAnimTime).toLong()
                //等待国家选择页的转场动画结束
                postDelayed(transitAnimTime, { mobileInputFocus() }, runnableTaskHelper)
            }
        })
        // The search result both sets the country and may auto-send the first code, so with a
        // region code the auto-send waits for this lookup.
        countryViewModel.searchSingleCountryLiveData.observe(this, Observer<CountryMobileAreaCodeInfo> { countryInfo ->
            country = countryInfo
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(country)
            firstOpenSendVerifyCode(canEditable)
        })
        // Without a region code the default country is used and the auto-send is posted after 1000
        // ms. With one, setCountryFlag starts the search whose observer sends it.
        if (argsIso.isNullOrEmpty()) {
            country = CountryManager.getInstance().defaultCountry
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setCountry(country)
            postDelayed(1000L, { firstOpenSendVerifyCode(canEditable) }, runnableTaskHelper)
        } else {
            setCountryFlag(argsIso)
        }

        //设置 软键盘弹起 之后，编辑框 自动上移
        requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setAutoScrollConfig(requireView().findViewById<LinearLayout>(R.id.llResetPwdArea))
        requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setAutoScrollConfig(requireView().findViewById<LinearLayout>(R.id.llResetPwdArea))
        requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.setAutoScrollConfig(requireView().findViewById<LinearLayout>(R.id.llResetPwdArea), requireView().findViewById<TextView>(R.id.tvPwdHint))
    }

    /**
     * Extra side padding is applied only in landscape when isLaunchLogin is true, and otherwise
     * the layout is left unchanged.
     */
    override fun resetDimension() {
        if (isLandscape() && isLaunchLogin) {
            val leftRightMargin = resources.getDimension(R.dimen.uc_login_expire_content_area_lr_margin).toInt()
            requireView().findViewById<LinearLayout>(R.id.llResetPwdArea)?.setPadding(leftRightMargin, 0, leftRightMargin, 0)
        }
    }

    /**
     * 处理 发送手机验证码的结果返回
     */
    private fun onSendVerifyCode(result: Int) {
        // Code 1 disables the send control and 4 re-enables it. Codes 2 and 5 start its countdown.
        // Code 7 re-enables it and opens the reset dialog with the unbound-mobile hint. Any other
        // code is ignored.
        when (result) {
            1 -> {
                requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setEnable(false)
            }
            4 -> {
                requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setEnable(true)
            }
            2, 5 -> {
                requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.start()
            }
            7 -> {
                requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setEnable(true)
                ResetPwdServiceManager.showResetPwdDialog(this, Bundle(), fragmentSource, false, R.string.sdk_uc_unverifyemail_unboundmobile_hint)
            }
            else -> {
            }
        }
    }

    /**
     * arguments没有手机号时，代表只能先选择地区，
     * 就不在这里自动拉起流程
     */
    private fun firstOpenSendVerifyCode(canEditable: Boolean) {
        // Does nothing when the input holds no mobile, so the user has to fill it in before a code
        // is sent.
        if (TextUtils.isEmpty(requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile())) {
            return
        }
        sendMobileVerifyCode()
    }


    /**
     * 调用发送验证码的流程
     */
    private fun sendMobileVerifyCode() {
        // The values are read before validation. If checkMobileRule fails, the mobile field shows
        // its rule error and no request is made.
        val playerName = IxriZaCore.getGamePlayerName()
        val regionCode = country?.regionCode
        val srcRigionCodeNeedEncrypt = needEncryptMobile()
        val checkMobile = getMobile()
        //先校验
        if (!checkMobileRule()) {
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setTextRuleError()
            return
        }
        // Sends the needEncrypt flag with getMobile's result, so the view model is told whether
        // the value is plaintext from the input or the stored ciphertext.
        mobileViewModel.sendVerifyCodeForReset(requireActivity(), srcRigionCodeNeedEncrypt, checkMobile, requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode(), regionCode, playerName, country?.regex)
    }

    /**
     * 设置国家选择联动
     */
    private fun setCountryFlag(argsIso: String?) {
        countryViewModel.searchCountry(argsIso)
    }

    /**
     * 获取最终传入SDK的mobile值，可能是密文，也可能是明文
     */
    private fun getMobile(): String? {
        // Returns the input text when it was edited or no ciphertext exists, and otherwise returns
        // srcMobileEncrypt. For example, with srcMobile "13800000000" and an unchanged input the
        // ciphertext is returned, while an input of "13900000000" is returned as typed.
        return if (needEncryptMobile()) {
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile()
        } else {
            srcMobileEncrypt
        }
    }

    /**
     * 返回true时,需要将源手机号码再加密
     * 返回false时,源手机号码不需要再加密
     */
    private fun needEncryptMobile(): Boolean {
        // True when there is no stored ciphertext or the input text differs from srcMobile. A null
        // input view also counts as different.
        return if (srcMobileEncrypt.isNullOrEmpty() ||
            !TextUtils.equals(srcMobile, requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile())
        ) {
            true
        } else {
            false
        }
    }

    /**
     * 页面开始确定
     */
    fun modify() {
        // Checks run in a fixed order: the mobile rule first, then the new password rule. Each
        // failure marks its own field and stops before any request or report.
        closeInput()
        val pwd = requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.getPassword()
        val mobile = requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile()
        val needEncryptSrcMobile = needEncryptMobile()
        val areaCode = requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode()
        val verifyCode = requireView().findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getVerifyCode()
        /*校验手机号格式*/
        if (!checkMobileRule()) {
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.setTextRuleError()
            return
        }
        val passwordRuleResult: Boolean = mobileViewModel.checkNewPasswordRule(requireActivity(), pwd)
        if (!passwordRuleResult) {
            requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.setTextRuleError()
            return
        }
        // The same password is passed in both password positions. The report is sent right after
        // the request is dispatched, not after it succeeds.
        mobileViewModel.resetMobilePassword(requireActivity(), needEncryptSrcMobile, mobile, srcMobileEncrypt, areaCode, verifyCode, country, pwd, pwd)
        reportResetPwd()
    }

    /**
     * 重置密码返回结果处理
     * 成功后，返回上一页
     */
    private fun onResetPasswordResult(passportResetPasswordResult: PassportResetPasswordResult) {
        // A start result shows the button's progress and a completed result stops it. A success
        // result shows a toast, disables back to block a second tap, and after 800 ms closes
        // through the back button's click handler.
        if (passportResetPasswordResult.isStart) {
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.start()
        } else if (passportResetPasswordResult.isCompleted) {
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.stop()
        } else if (passportResetPasswordResult.isOperationSuccess) {
            ToastUtil.showToastShort(activity, R.string.sdk_password_reset_successfully_message)
            requireView().findViewById<ImageView>(R.id.ivBack)?.isEnabled = false
            postDelayed(800L, {
                // Before closing, the live data value is replaced with a new result built from
                // this result's userName, encryptMobile and country.
                mobileViewModel?.resetPasswordLiveData?.value = PassportResetPasswordResult(false, false, true, false, passportResetPasswordResult.userName, passportResetPasswordResult.encryptMobile, passportResetPasswordResult.country)
                requireView().findViewById<ImageView>(R.id.ivBack)?.performClick()
            }, runnableTaskHelper)
        }
    }

    /**
     * 上报mobile修改
     */
    private fun reportResetPwd() {
        // Applies the same plaintext-or-ciphertext choice as getMobile, but encrypts edited input
        // before reporting. Any throwable from encrypt is caught, so reporting cannot stop modify.
        val totalEncryptMobile = if (needEncryptMobile()) {
            var mobile: String? = requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile()
            try {
                mobile = mobile.encrypt()
            } catch (throwable: Throwable) {
            }
            mobile
        } else {
            srcMobileEncrypt
        }
        reportViewModel.reportResetPwd(fragmentSource, StringFog.decrypt(""), totalEncryptMobile)
    }

    /**
     * 检测手机号规则
     * 如果最终的值是经过加密的密文（未修改手机号），则不验证了
     */
    private fun checkMobileRule(): Boolean {
        // Validation runs only when needEncryptMobile is true. An unchanged mobile sent as stored
        // ciphertext is accepted without checking the area code or the regex.
        val needEncryptSrcMobile = needEncryptMobile()
        val mobile = getMobile()
        val areaCode = requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getAreaCode()
        if (needEncryptSrcMobile) {
            if (!mobileViewModel.checkMobileRule(requireActivity(), areaCode, mobile, country?.regionCode, country?.regex)) {
                return false
            }
        }
        return true
    }

    /**
     * Set by the country click listener and read by the pickerCountryLiveData observer.
     */
    var isMobileInputFocused = false
    /**
     * Focuses the mobile field and opens the keyboard only while it is still empty. A field that
     * already holds a number is left alone.
     */
    internal fun mobileInputFocus() {
        if (TextUtils.isEmpty(requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.getMobile())) {
            requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.editText?.requestFocus()
            openInput(requireView().findViewById<AreaMobileInputView>(R.id.llArea)?.editText)
        }
    }
}
