package com.ixriza.sdk.core.http

/**
 * Base URLs of the account server. The setting `ixriza.server.host` / `ixriza.server.port`
 * (system properties) points every service at one server; the README's commands start it on this machine.
 */
object SdkHttpUrlManager {
    @JvmStatic
    fun getBaseUrl(serviceKey: String?): String {
        val host = System.getProperty("ixriza.server.host", "127.0.0.1")
        val port = System.getProperty("ixriza.server.port", "8787")
        return "http://$host:$port/"
    }
}
