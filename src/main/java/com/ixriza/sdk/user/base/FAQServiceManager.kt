/*
 * Builds a help-center address of the form base URL + "faq/" + topic with an entry query
 * parameter, and opens it with an ACTION_VIEW intent; each public method fixes the topic.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ixriza.sdk.core.http.SdkHttpUrlManager

/** Opens the help center's page for an entry, in the browser. */
object FAQServiceManager {
    private fun showFAQ(activity: Activity?, topic: String, entry: String?) {
        // A null activity does nothing.
        activity ?: return
        val uri = Uri.parse(SdkHttpUrlManager.getBaseUrl("faq") + "faq/" + topic).buildUpon()
            .appendQueryParameter("entry", entry ?: "").build()
        // With no app able to view the link, startActivity throws; the error is only printed so
        // the caller carries on.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun showFAQForSetting(activity: Activity?, entry: String?) = showFAQ(activity, "setting", entry)

    @JvmStatic
    fun showFAQForCloseSecurityPwd(activity: Activity?, entry: String?) = showFAQ(activity, "securitypwd", entry)

    @JvmStatic
    fun showFAQForResetPwd(activity: Activity?, entry: String?) = showFAQ(activity, "resetpwd", entry)
}
