/*
 * Non-null pair of a Location and a Viewport, mapped to JSON by Moshi.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Geometry(
    val location: Location,
    val viewport: Viewport
)
