package com.ixriza.sdk.core.http.model

import com.google.gson.JsonElement

/** The server's answer: a code ([SUCCESS] when it worked), a message and the data. */
class SdkHttpResult(
    val rtnCode: String? = null,
    val rtnMsg: String? = null,
    val data: JsonElement? = null
) {
    val isSuccess: Boolean get() = rtnCode == SUCCESS

    val dataString: String get() = data?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""

    companion object {
        const val SUCCESS = "0"
    }
}
