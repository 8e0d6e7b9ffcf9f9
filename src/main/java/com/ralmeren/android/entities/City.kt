/*
 * Holds one city record that is Serializable and mapped to snake_case JSON names; coordinates and
 * id are non-null, so its adapter rejects JSON lacking them.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class City(
    @Json(name="department_code")
    val departmentCode: String?,
    @Json(name="gps_lat")
    val gpsLat: Double,
    @Json(name="gps_lng")
    val gpsLng: Double,
    val id: Int,
    @Json(name="insee_code")
    val inseeCode: String?,
    val name: String?,
    val slug: String?,
    @Json(name="zip_code")
    val zipCode: String?
): Serializable
