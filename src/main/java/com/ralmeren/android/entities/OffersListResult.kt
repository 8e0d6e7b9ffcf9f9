/*
 * Pairs a list of Offer records with nextOffset. Moshi uses OffersListResultJsonAdapter.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OffersListResult(
    var nextOffset : Int,
    var records: List<Offer>
)
