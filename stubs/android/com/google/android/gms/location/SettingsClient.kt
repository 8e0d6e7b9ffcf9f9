// Stand-in for Google Play services' location settings check: it succeeds when a location provider
// is enabled, else fails with an exception that opens the platform's location settings.
package com.google.android.gms.location

import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task

class LocationSettingsRequest private constructor() {
    class Builder {
        fun build() = LocationSettingsRequest()
    }
}

class LocationSettingsResponse internal constructor()

class SettingsClient internal constructor(private val context: Context) {

    @Suppress("UNUSED_PARAMETER")
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val manager = context.locationManager
        return if (manager.fusedProviders.any(manager::isProviderEnabled)) Task(LocationSettingsResponse(), null)
        else Task(null, ResolvableApiException(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
    }
}
