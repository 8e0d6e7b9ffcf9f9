// Stand-in for Google Play services' ResolvableApiException: a failure that an activity can resolve.
package com.google.android.gms.common.api

import android.app.Activity
import android.content.Intent

class ResolvableApiException internal constructor(private val resolution: Intent) : Exception() {
    fun startResolutionForResult(activity: Activity, requestCode: Int) =
        activity.startActivityForResult(resolution, requestCode)
}
