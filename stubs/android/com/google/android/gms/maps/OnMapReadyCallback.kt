// Stand-in for Google Play services' OnMapReadyCallback (see SupportMapFragment).
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap?)
}
