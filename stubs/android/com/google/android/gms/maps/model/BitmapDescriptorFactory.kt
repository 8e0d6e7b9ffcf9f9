// Stand-in for Google Play services' marker icons: a drawable resource or a bitmap, put on the
// marker's ImageView.
package com.google.android.gms.maps.model

import android.graphics.Bitmap
import android.widget.ImageView

class BitmapDescriptor internal constructor(private val resourceId: Int, private val bitmap: Bitmap?) {
    internal fun applyTo(view: ImageView) =
        if (bitmap != null) view.setImageBitmap(bitmap) else view.setImageResource(resourceId)
}

object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId, null)
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(0, image)
}
