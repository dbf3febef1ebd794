package com.ixriza.sdk.core.provider

import android.app.Activity
import com.ixriza.sdk.user.base.FAQServiceManager

object SocialProvider {
    /** Opens the player's support issues, from the given entry. */
    @JvmStatic
    fun openMyIssues(activity: Activity?, entry: String?) {
        FAQServiceManager.showFAQForSetting(activity, entry)
    }
}
