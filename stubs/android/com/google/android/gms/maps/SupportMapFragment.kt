// Stand-in for Google Play services' SupportMapFragment (the map renderer is not rebuilt): its view is a
// plain FrameLayout, the map area, and its GoogleMap is handed to the callbacks once that view exists.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {

    private var map: GoogleMap? = null
    private val callbacks = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).also { map = GoogleMap(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = postReady()

    override fun onDestroyView() {
        super.onDestroyView()
        map = null
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        callbacks += callback
        if (map != null) postReady()
    }

    private fun postReady() {
        Handler(Looper.getMainLooper()).post {
            map?.let { map -> callbacks.toList().also { callbacks.clear() }.forEach { it.onMapReady(map) } }
        }
    }
}
