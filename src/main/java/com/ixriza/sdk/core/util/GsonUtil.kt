package com.ixriza.sdk.core.util

import com.google.gson.Gson

object GsonUtil {
    private val gson = Gson()

    /** The object in the JSON, or null when the JSON is empty or not of that class. */
    @JvmStatic
    fun <T> fromJsonStr(json: String?, cls: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, cls)
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)
}
