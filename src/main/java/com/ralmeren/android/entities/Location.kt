/*
 * Pairs a latitude and longitude, with Moshi generating its JSON adapter.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Location(val lat: Double, val lng: Double)
