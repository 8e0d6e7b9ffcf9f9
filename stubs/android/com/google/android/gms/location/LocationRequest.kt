// Stand-in for Google Play services' LocationRequest: the wanted update rate and accuracy.
package com.google.android.gms.location

class LocationRequest private constructor() {
    var interval = 0L
    var fastestInterval = 0L
    var priority = 0

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        fun create() = LocationRequest()
    }
}
