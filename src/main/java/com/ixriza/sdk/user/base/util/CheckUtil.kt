/*
 * Boolean checks use the form cond || fail(...): fail shows a toast and returns false, so a toast
 * appears only when the condition is false. A chain of && checks stops at the first broken rule
 * and shows one message. Every Int security-password check goes through securityPwdRule, so they
 * differ only in name. The modify check tests the old password before the new pair.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import java.util.regex.Pattern

/**
 * The input rules of the user pages; a broken rule is shown as a toast. Passwords: 6 to 20 characters, new ones
 * with letters and digits; verify codes: digits; security passwords: 6 digits. The Int checks answer [OK] or the
 * number of the rule that failed.
 */
object CheckUtil {
    const val OK = 1
    private const val EMPTY = 2
    private const val FORMAT = 3
    private const val NOT_EQUAL = 4

    private fun fail(activity: Activity?, resId: Int): Boolean {
        ToastUtil.showToastShort(activity, resId)
        return false
    }

    @JvmStatic
    fun isNumber(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it.isDigit() }

    /** A number as typed, or as kept masked (digits and '*'). */
    @JvmStatic
    fun isNumberOrStar(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it.isDigit() || it == '*' }

    @JvmStatic
    fun checkPasswordForLogin(activity: Activity?, password: String?): Boolean =
        !password.isNullOrEmpty() || fail(activity, R.string.sdk_password_cannot_be_blank_message)

    @JvmStatic
    fun checkPasswordLength(activity: Activity?, password: String?): Boolean {
        if (password.isNullOrEmpty()) return fail(activity, R.string.sdk_password_cannot_be_blank_message)
        // Length counts UTF-16 chars: "abc123" (6) passes, while a 21-character text fails with
        // the rule message.
        return password.length in 6..20 || fail(activity, R.string.sdk_password_rule_message)
    }

    @JvmStatic
    fun checkPasswordNew(activity: Activity?, password: String?): Boolean {
        if (!checkPasswordLength(activity, password)) return false
        // The !! holds because checkPasswordLength already rejected null or empty text. "abcdef"
        // has no digit and fails; "abc123" passes.
        return (password!!.any { it.isLetter() } && password.any { it.isDigit() }) ||
            fail(activity, R.string.sdk_password_rule_message)
    }

    @JvmStatic
    fun checkPasswordEquals(activity: Activity?, password: String?, rePassword: String?): Boolean =
        password == rePassword || fail(activity, R.string.sdk_password_not_match_message)

    @JvmStatic
    fun checkVerifyCode(activity: Activity?, code: String?): Boolean =
        isNumber(code) || fail(activity, R.string.sdk_verify_code_invalid_message)

    @JvmStatic
    fun checkVerifyCodeNew(activity: Activity?, newPassword: String?, reNewPassword: String?, code: String?): Boolean =
        checkVerifyCode(activity, code) && checkPasswordNew(activity, newPassword) &&
            checkPasswordEquals(activity, newPassword, reNewPassword)

    @JvmStatic
    fun checkMobileNumber(activity: Activity?, mobile: String?): Boolean =
        isNumber(mobile) || fail(activity, R.string.sdk_mobile_format_invalid_message)

    /** A number of the country: digits, and the country's rule when it has one. */
    @JvmStatic
    fun checkMobile(activity: Activity?, mobile: String?, areaCode: String?, regionCode: String?, regex: String?): Boolean {
        if (!checkMobileNumber(activity, mobile)) return false
        if (areaCode.isNullOrEmpty()) return fail(activity, R.string.sdk_mobile_format_invalid_message)
        // The mobile!! holds because checkMobileNumber rejected null or empty text, and a null or
        // empty rule skips this step. With the US rule, "1234567890" passes while the nine digits
        // "123456789" fail.
        if (!regex.isNullOrEmpty() && !Pattern.compile(regex).matcher(mobile!!).matches()) {
            return fail(activity, R.string.sdk_mobile_format_invalid_message)
        }
        return true
    }

    @JvmStatic
    fun checkLoginForMobile(activity: Activity?, mobile: String?, password: String?, needEncryptMobile: Boolean): Boolean {
        // With needEncryptMobile false, stars are allowed, so a masked "090****5678" passes; with
        // true, only plain digits pass.
        val mobileOk = if (needEncryptMobile) isNumber(mobile) else isNumberOrStar(mobile)
        if (!mobileOk) return fail(activity, R.string.sdk_mobile_format_invalid_message)
        return checkPasswordForLogin(activity, password)
    }

    private fun securityPwdRule(activity: Activity?, password: String?): Int {
        if (password.isNullOrEmpty()) {
            fail(activity, R.string.sdk_password_cannot_be_blank_message)
            return EMPTY
        }
        // Exactly six digits: "123456" gives OK, while "12345" or "12345a" give FORMAT. Empty text
        // has already returned EMPTY above.
        if (password.length != 6 || !isNumber(password)) {
            fail(activity, R.string.sdk_security_pwd_rule_message)
            return FORMAT
        }
        return OK
    }

    @JvmStatic
    fun checkSecurityPasswordLength(activity: Activity?, password: String?): Boolean = securityPwdRule(activity, password) == OK

    @JvmStatic
    fun checkVerifySecurityPassword(activity: Activity?, password: String?): Int = securityPwdRule(activity, password)

    @JvmStatic
    fun checkCloseVerifySecurityPassword(activity: Activity?, password: String?): Int = securityPwdRule(activity, password)

    @JvmStatic
    fun checkResetSecurityPassword(activity: Activity?, password: String?): Int = securityPwdRule(activity, password)

    @JvmStatic
    fun checkSecurityPwdVerifyCode(activity: Activity?, code: String?): Int =
        if (checkVerifyCode(activity, code)) OK else FORMAT

    @JvmStatic
    fun checkSetSecurityPasswordNew(activity: Activity?, password: String?, repeat: String?): Int {
        val rule = securityPwdRule(activity, password)
        if (rule != OK) return rule
        // Equality is checked only after the rule passes, so two malformed passwords that differ
        // report FORMAT, not NOT_EQUAL.
        return if (checkPasswordEquals(activity, password, repeat)) OK else NOT_EQUAL
    }

    @JvmStatic
    fun checkModifySecurityPassword(activity: Activity?, oldPassword: String?, newPassword: String?, repeat: String?): Int {
        val rule = securityPwdRule(activity, oldPassword)
        if (rule != OK) return rule
        return checkSetSecurityPasswordNew(activity, newPassword, repeat)
    }
}
