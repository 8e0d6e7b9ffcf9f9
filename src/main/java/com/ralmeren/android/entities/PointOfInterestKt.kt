@file:JvmName("PointOfInterestKt")

package com.ralmeren.android.entities

import com.google.android.gms.maps.model.LatLng

/**
 * Copies lat and lng into a Maps LatLng, which clamps latitude to ±90 and wraps longitude.
 */
fun Geometry.getCordinate(): LatLng = LatLng(this.location.lat, this.location.lng)
