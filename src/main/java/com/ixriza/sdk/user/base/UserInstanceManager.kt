package com.ixriza.sdk.user.base

import com.ixriza.sdk.user.hikitsugi.HikitsugiManager
import com.ixriza.sdk.user.twitter.TwitterManager

/** The ways of signing in that this SDK carries, by name. */
class UserInstanceManager private constructor() {
    private val instances = LinkedHashMap<String, AbstractUserInstance>()

    private fun register(instance: AbstractUserInstance) {
        instances[instance.name] = instance
    }

    /** Makes sure every way of signing in is registered before a login runs. */
    @Synchronized
    fun onBeforeLogin() {
        if (instances.isNotEmpty()) return
        register(EmailApiManager.getInstance())
        register(MobileApiManager.getInstance())
        register(HikitsugiManager)
        register(TwitterManager.getInstance())
    }

    fun getUserInstance(name: String?): AbstractUserInstance? {
        onBeforeLogin()
        return instances[name]
    }

    fun getThirdPartyInstances(): List<AbsThirdPartyUserInstance> {
        onBeforeLogin()
        return instances.values.filterIsInstance<AbsThirdPartyUserInstance>()
    }

    companion object {
        private val instance = UserInstanceManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
