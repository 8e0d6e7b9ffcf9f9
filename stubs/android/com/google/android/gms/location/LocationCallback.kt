// Stand-in for Google Play services' location callback and result (see FusedLocationProviderClient).
package com.google.android.gms.location

import android.location.Location

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}

class LocationResult internal constructor(val lastLocation: Location)
