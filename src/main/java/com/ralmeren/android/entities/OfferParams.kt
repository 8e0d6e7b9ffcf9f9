/*
 * Holds a set of optional offer criteria, with every field nullable and defaulting to null so that
 * only the criteria a caller sets carry a value. The class can be turned to and from JSON through
 * Moshi and passed between Android components as a Parcelable. hasFilters reads every property by
 * reflection, so paging and sorting fields such as offset, recordCount and sortingField count as
 * filters too.
 */
package com.ralmeren.android.entities

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberProperties
import kotlinx.android.parcel.Parcelize

/**
 * Moshi's generated adapter fills fields by constructor parameter, so a JSON key that is missing
 * keeps its null default. For example, {"roomCount":3} gives roomCount 3 and every other field
 * null.
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class OfferParams(
        var inseeCodes: List<String>? = null,
        var irisCodes: List<String>? = null,
        var floor: Int? = null,
        var isNew: Boolean? = null,
        var minLivingSpace: Double? = null,
        var maxLivingSpace: Double? = null,
        var heatingNature: String? = null,
        var heatingMode: String? = null,
        var elevator: Boolean? = null,
        var roomCount: Int? = null,
        var accessibility: Boolean? = null,
        var availabilityDate: String? = null,
        var options: String? = null,
        var flatSharing: Boolean? = null,
        var geolocation: Boolean? = null,
        var distance: Double? = null,
        var broadcastingMode: String? = null,
        var offset: Int? = null,
        var recordCount: Int? = null,
        var sortingField: String? = null,
        var sortingDirection: String? = null,
        var erpContactPointRef: String? = null,
        var erpNetworkMemberRef: String? = null,
        var erpCategories: String? = null,
        var erpTypes: String? = null,
        var maxRentAmount: Int? = null,
        var maxChargesAmount: Double? = null
) : Parcelable {

    // True when any public property holds a non-null value
    fun hasFilters(): Boolean =
            this::class.memberProperties.any { it.visibility == KVisibility.PUBLIC && it.getter.call(this) != null }
}
