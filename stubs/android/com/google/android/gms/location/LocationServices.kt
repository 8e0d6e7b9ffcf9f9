// Stand-in for Google Play services' location entry point: clients that hand on to the platform's
// LocationManager.
package com.google.android.gms.location

import android.content.Context
import android.location.LocationManager

object LocationServices {
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
    fun getSettingsClient(context: Context) = SettingsClient(context)
}

internal val Context.locationManager get() = getSystemService(Context.LOCATION_SERVICE) as LocationManager

/** The providers a fused client uses: every one but the passive provider. */
internal val LocationManager.fusedProviders get() = allProviders - LocationManager.PASSIVE_PROVIDER
