// Stand-in for Google Play services' Marker: a pin of a GoogleMap stand-in, shown as its ImageView.
package com.google.android.gms.maps.model

import android.view.View
import android.widget.ImageView
import com.google.android.gms.maps.GoogleMap

class Marker internal constructor(
    private val map: GoogleMap,
    internal val view: ImageView,
    val position: LatLng,
    val title: String?,
    val snippet: String?
) {
    var tag: Any? = null

    var isVisible: Boolean
        get() = view.visibility == View.VISIBLE
        set(visible) { view.visibility = if (visible) View.VISIBLE else View.GONE }

    fun setIcon(icon: BitmapDescriptor) = icon.applyTo(view)

    fun remove() = map.remove(this)

    fun showInfoWindow() = map.showInfoWindow(this)
}
