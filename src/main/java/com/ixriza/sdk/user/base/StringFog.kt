package com.ixriza.sdk.user.base

/**
 * The strings of this package are hidden as `StringFog.decrypt("…")`; here the call hands its argument back unchanged.
 */
internal object StringFog {
    @JvmStatic
    fun decrypt(data: String): String = data
}
