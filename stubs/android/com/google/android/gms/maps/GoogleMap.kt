// Stand-in for Google Play services' GoogleMap (the map renderer is not rebuilt): keeps the camera and
// the listeners; each marker is a clickable ImageView in the map area, described by its title, and the
// map area is described by its camera ("Map at <latitude>,<longitude>, zoom <zoom>").
package com.google.android.gms.maps

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor(private val area: FrameLayout) {

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng)
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker?): View?
        fun getInfoContents(marker: Marker?): View?
    }

    private var target = LatLng(0.0, 0.0)
    private var zoom = 0f
    private var markerClickListener: OnMarkerClickListener? = null
    private var mapClickListener: OnMapClickListener? = null
    private var infoWindowClickListener: OnInfoWindowClickListener? = null
    private var infoWindowAdapter: InfoWindowAdapter? = null
    private var infoWindow: View? = null
    private var infoWindowMarker: Marker? = null

    init {
        area.setOnClickListener {
            hideInfoWindow()
            // The listener gets the camera target, not the tapped point as on the real map.
            mapClickListener?.onMapClick(target)
        }
        describeCamera()
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerClickListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener?) { mapClickListener = listener }
    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) { infoWindowClickListener = listener }
    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) { infoWindowAdapter = adapter }

    fun moveCamera(update: CameraUpdate) {
        target = update.target
        zoom = update.zoom ?: zoom
        describeCamera()
    }

    /**
     * Moves at once with no animation, unlike the real map, which animates the camera.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addMarker(options: MarkerOptions): Marker {
        val view = ImageView(area.context)
        val marker = Marker(this, view, options.position, options.title, options.snippet)
        view.contentDescription = options.title
        options.icon?.applyTo(view)
        view.setOnClickListener {
            if (markerClickListener?.onMarkerClick(marker) != true) {
                moveCamera(CameraUpdateFactory.newLatLng(marker.position))
                showInfoWindow(marker)
            }
        }
        // Each marker view sits at the area's top-left corner whatever its position, while the
        // real map draws it at its LatLng.
        area.addView(view)
        return marker
    }

    fun clear() {
        hideInfoWindow()
        area.removeAllViews()
    }

    internal fun remove(marker: Marker) {
        if (marker == infoWindowMarker) hideInfoWindow()
        area.removeView(marker.view)
    }

    internal fun showInfoWindow(marker: Marker) {
        hideInfoWindow()
        val view = infoWindowAdapter?.getInfoWindow(marker) ?: infoWindowAdapter?.getInfoContents(marker)
            ?: marker.title?.let { TextView(area.context).apply { text = listOfNotNull(it, marker.snippet).joinToString("\n") } }
            ?: return
        view.setOnClickListener { infoWindowClickListener?.onInfoWindowClick(marker) }
        area.addView(view)
        infoWindow = view
        infoWindowMarker = marker
    }

    private fun hideInfoWindow() {
        infoWindow?.let(area::removeView)
        infoWindow = null
        infoWindowMarker = null
    }

    private fun describeCamera() {
        area.contentDescription = "Map at ${target.latitude},${target.longitude}, zoom $zoom"
    }
}
