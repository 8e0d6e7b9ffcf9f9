/*
 * Models a point of interest read from JSON, where only place_id is required, and adds an
 * extension that turns a Geometry location into a map LatLng.
 */
package com.ralmeren.android.entities

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PointOfInterest(
    val geometry: Geometry?,
    val icon: String?,
    val name: String?,
    val photos: List<Photo>?,
    val place_id: String,
    val reference: String?,
    val scope: String?,
    val types: List<String>?,
    val vicinity: String?
)

fun Geometry.getCoordinate(): LatLng = LatLng(this.location.lat, this.location.lng)
