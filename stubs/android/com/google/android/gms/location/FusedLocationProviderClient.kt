// Stand-in for Google Play services' fused location client: listens to the platform's location
// providers and hands each fix to the callback as a LocationResult.
package com.google.android.gms.location

import android.content.Context
import android.location.LocationListener
import android.os.Looper

class FusedLocationProviderClient internal constructor(private val context: Context) {

    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    fun requestLocationUpdates(request: LocationRequest?, callback: LocationCallback, looper: Looper?) {
        val manager = context.locationManager
        val listener = listeners.getOrPut(callback) { LocationListener { callback.onLocationResult(LocationResult(it)) } }
        for (provider in manager.fusedProviders) {
            manager.requestLocationUpdates(provider, request?.interval ?: 0, 0f, listener, looper)
        }
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let(context.locationManager::removeUpdates)
    }
}
