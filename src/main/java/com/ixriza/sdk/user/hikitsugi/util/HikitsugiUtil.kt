/*
 * Provides two helpers for the hikitsugi flow: one puts text on the system clipboard, and the
 * other checks a password against a fixed series of rules. The password rules run in order. The
 * first rule that fails shows a short toast and returns false, so the user sees only one message
 * per attempt. Copying reports nothing to the caller: any failure is caught and only its stack
 * trace is printed.
 */
package com.ixriza.sdk.user.hikitsugi.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.hikitsugi.R
import com.ixriza.sdk.user.hikitsugi.StringFog
import java.util.regex.Pattern

object HikitsugiUtil {

    /**
     * A null system service, a failed cast or a clipboard error all end in the catch below, so the
     * caller never learns that nothing was copied.
     */
    internal fun copyToClipboard(content: String?, context: Context) {
        try {
            val clipboardManager = (context.getSystemService(StringFog.decrypt(encryptedStr = ""))
                    ?: throw NullPointerException(StringFog.decrypt(encryptedStr = ""))) as ClipboardManager
            val clipData =
                    ClipData.newPlainText(StringFog.decrypt(encryptedStr = ""), content)
            clipboardManager.setPrimaryClip(clipData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Each pattern is one password rule; the first rule that fails decides the toast.
    fun checkHikitsugiPassword(context: Context, password: String?): Boolean {
        // TextUtils.isEmpty is true for both null and zero length, so the later checks can safely
        // fall back to an empty string when the password is null.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastShort(
                context,
                R.string.sdk_password_cannot_be_blank_message
            )
            return false
        }
        // Each pattern is compiled again on every call and must match the whole password, because
        // matches() is used rather than find().
        if (!Pattern.compile(StringFog.decrypt(encryptedStr = "")).matcher(password ?: "").matches()) {
            ToastUtil.showToastShort(
                context,
                R.string.sdk_uc_hikisugi_password_out_of_range_message
            )
            return false
        }
        if (!Pattern.compile(StringFog.decrypt(encryptedStr = "")).matcher(password ?: "").matches()) {
            ToastUtil.showToastShort(
                context,
                R.string.sdk_uc_hikisugi_password_not_contain_number
            )
            return false
        }
        if (!Pattern.compile(StringFog.decrypt(encryptedStr = "")).matcher(password ?: "").matches()) {
            ToastUtil.showToastShort(
                context,
                R.string.sdk_uc_hikisugi_password_not_contain_lower
            )
            return false
        }
        if (!Pattern.compile(StringFog.decrypt(encryptedStr = "")).matcher(password ?: "").matches()) {
            ToastUtil.showToastShort(
                context,
                R.string.sdk_uc_hikisugi_password_not_contain_capital
            )
            return false
        }
        // Reached only when every pattern matched the full password.
        return true
    }
}
