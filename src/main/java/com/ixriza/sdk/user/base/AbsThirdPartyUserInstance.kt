/*
 * Sign-in types backed by a third party implement login, binding to an existing user id, and
 * registration, each taking a UserApiActionCallback.
 */
package com.ixriza.sdk.user.base

import android.app.Activity

abstract class AbsThirdPartyUserInstance : AbstractUserInstance() {
    abstract fun login(activity: Activity?, source: String?, actionCallback: UserApiActionCallback?)
    abstract fun bind(activity: Activity?, userId: String?, isPrompt: Boolean, source: String?, actionCallback: UserApiActionCallback?)
    abstract fun register(activity: Activity?, actionCallback: UserApiActionCallback?)
}
