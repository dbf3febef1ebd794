package com.ixriza.sdk.core.serverconfig

/** The switches the server sends the SDK. */
class ServerConfigManager private constructor() {
    class ServerConfig(var isAccountDeleteAndroid: Boolean = false)

    var serverConfig = ServerConfig()

    companion object {
        private val instance = ServerConfigManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
