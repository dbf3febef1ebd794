package com.ixriza.sdk.user.hikitsugi

/**
 * The strings of this package are hidden as `StringFog.decrypt("…")`; here the call hands its argument back unchanged.
 */
internal object StringFog {
    @JvmStatic
    fun decrypt(encryptedStr: String): String = encryptedStr
}
