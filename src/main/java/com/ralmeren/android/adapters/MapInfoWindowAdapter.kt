/*
 * Fills Google Maps marker info windows with a callout layout showing the marker's title and
 * snippet. Because getInfoWindow returns null, the map keeps its default window frame and asks
 * getInfoContents for the inner view.
 */
package com.ralmeren.android.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import com.ralmeren.android.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/**
 * custom view for the info window above a Marker item
 */

class MapInfoWindowAdapter(val context: Context):GoogleMap.InfoWindowAdapter{
    @SuppressLint("InflateParams")
    override fun getInfoContents(marker: Marker?): View {

        // The context must be an Activity; any other Context makes this cast throw.
        val activity = context as Activity
        val view = activity.layoutInflater.inflate(R.layout.map_callout_view,null)

        view.findViewById<TextView>(R.id.agenceNameTextView).text = marker?.title
        view.findViewById<TextView>(R.id.agenceAddressTextView).text = marker?.snippet

        return view

    }

    override fun getInfoWindow(marker: Marker?): View? {
        return null
    }
}
