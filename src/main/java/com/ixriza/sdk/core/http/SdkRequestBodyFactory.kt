/*
 * Serializes request parameters with Gson into UTF-8 JSON bodies.
 */
package com.ixriza.sdk.core.http

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody

object SdkRequestBodyFactory {
    private val JSON = MediaType.parse("application/json; charset=utf-8")

    /** The parameters as one JSON object. */
    @JvmStatic
    fun createRequestBodyForUC(params: Map<String, *>?): RequestBody {
        // A null map is sent as an empty object, {}.
        return RequestBody.create(JSON, Gson().toJson(params ?: emptyMap<String, Any?>()))
    }
}
