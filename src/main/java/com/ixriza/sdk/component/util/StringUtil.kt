package com.ixriza.sdk.component.util

object StringUtil {
    /** Puts the values, in order, into the document's placeholders (%s, %1$s, %d ...). */
    @JvmStatic
    fun documentReplace(document: String?, vararg values: Any?): String {
        document ?: return ""
        return try {
            String.format(document, *values)
        } catch (e: Exception) {
            document
        }
    }
}
