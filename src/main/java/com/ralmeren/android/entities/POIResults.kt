package com.ralmeren.android.entities

/**
 * results is non-null, while the other two properties may be null.
 */
data class POIResults (
    val html_attributions: MutableList<String>?,
    val next_page_token: String?,
    val results: MutableList<PointOfInterest>
)
