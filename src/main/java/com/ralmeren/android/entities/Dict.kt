/*
 * Nullable string key-value pair, mapped to JSON "key" and "value" fields through Moshi and
 * Java-serializable.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Dict(
    @Json(name = "key") val key: String?,
    @Json(name = "value") val value: String?
) : Serializable
