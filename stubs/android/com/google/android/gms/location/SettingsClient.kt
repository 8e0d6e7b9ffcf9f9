// Stand-in for Google Play services' location settings check: it succeeds when the request asks for
// no location or a location provider is enabled, else fails with an exception that opens the
// platform's location settings.
package com.google.android.gms.location

import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task

class LocationSettingsRequest private constructor(internal val requests: List<LocationRequest>) {
    class Builder {
        private val requests = mutableListOf<LocationRequest>()
        fun addLocationRequest(request: LocationRequest) = apply { requests += request }
        fun build() = LocationSettingsRequest(requests.toList())
    }
}

class LocationSettingsResponse internal constructor()

class SettingsClient internal constructor(private val context: Context) {

    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val manager = context.locationManager
        return if (request.requests.isEmpty() || manager.fusedProviders.any(manager::isProviderEnabled)) Task(LocationSettingsResponse(), null)
        else Task(null, ResolvableApiException(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
    }
}
