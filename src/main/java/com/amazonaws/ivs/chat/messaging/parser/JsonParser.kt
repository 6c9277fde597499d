/*
 * Converts between JSON text and objects through one shared Gson instance that writes property
 * names in upper camel case, so requestId becomes RequestId.
 */
package com.amazonaws.ivs.chat.messaging.parser

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

object JsonParser {

    private val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
        .create()

    fun <T> fromJson(request: String, classOfT: Class<T>): T = gson.fromJson(request, classOfT)

    fun toJson(request: Any): String = gson.toJson(request)
}
