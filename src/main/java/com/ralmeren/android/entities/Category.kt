/*
 * Holds one category as a required key and value string pair.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Category(
        val key: String,
        val value: String
)
