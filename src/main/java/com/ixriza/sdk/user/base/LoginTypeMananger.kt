package com.ixriza.sdk.user.base

import android.os.Bundle
import com.ixriza.sdk.user.base.model.LoginTypeInfo

/**
 * The login types the game integrates. Email and mobile are on unless the game turns them off; each third-party
 * way of signing in that the SDK carries has its button.
 */
object LoginTypeMananger {
    private var emailIntegrated = true
    private var mobileIntegrated = true

    @JvmStatic
    fun setPassportIntegrated(email: Boolean, mobile: Boolean) {
        emailIntegrated = email
        mobileIntegrated = mobile
    }

    @JvmStatic
    fun hasEmailIntegrated(): Boolean = emailIntegrated

    @JvmStatic
    fun hasMobileIntegrated(): Boolean = mobileIntegrated

    @JvmStatic
    fun hasPassportIntegrated(): Boolean = emailIntegrated || mobileIntegrated

    /** The first page of a login screen (1 email, 2 mobile): the one its arguments name, else email when integrated. */
    @JvmStatic
    fun firstLoginPage(arguments: Bundle?): Int =
        if (arguments?.containsKey(StringFog.decrypt("")) == true) {
            arguments.getInt(StringFog.decrypt(""), 1)
        } else {
            if (hasEmailIntegrated()) 1 else 2
        }

    @JvmStatic
    fun hasThirdPartyIntegrated(): Boolean = getIntegratedThirdParties().isNotEmpty()

    @JvmStatic
    fun getIntegratedThirdParties(): List<LoginTypeInfo> =
        UserInstanceManager.getInstance().getThirdPartyInstances().map { loginTypeInfo(it.name) }

    private fun loginTypeInfo(platform: String) = LoginTypeInfo(
        platform,
        R.drawable.uc_third_party_icon, R.drawable.uc_third_party_icon, R.drawable.uc_third_party_icon,
        R.color.uc_third_party_text, R.color.uc_third_party_text,
        R.drawable.uc_third_party_bg, R.drawable.uc_third_party_bg,
        R.string.sdk_uc_third_login, R.string.sdk_uc_third_bind, R.string.sdk_uc_third_register
    )
}
