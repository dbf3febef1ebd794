package com.ixriza.sdk.user.base.util

import android.util.Base64
import java.security.MessageDigest

object PwdUtil {
    /** The password as the server takes it: its SHA-256, in hex; "" for no password. */
    @JvmStatic
    fun encryptSDKPwd(password: String?): String {
        if (password.isNullOrEmpty()) return ""
        return MessageDigest.getInstance("SHA-256").digest(password.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}

/** A mobile number as it travels to the server (Base64 of the digits); the server reads it back. */
fun String?.encrypt(): String {
    if (this.isNullOrEmpty()) return ""
    return Base64.encodeToString(this.toByteArray(), Base64.NO_WRAP)
}
