/*
 * Holds a photo's size, attribution strings and reference for Moshi-generated JSON conversion.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Photo(
    val height: Double,
    val html_attributions: List<String>,
    val photo_reference: String,
    val width: Double
)
