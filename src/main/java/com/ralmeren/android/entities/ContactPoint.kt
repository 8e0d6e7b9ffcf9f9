/*
 * Holds one contact point record, read from and written to JSON through Moshi. Only id is
 * non-null. Every other property may be null. The class is also Parcelable, so Android components
 * can pass it between each other.
 */
package com.ralmeren.android.entities

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class ContactPoint(
    val id: String,
    val name: String?,
    val type: String?,
    val primaryAddressStreet: String?,
    val primaryAddressZipCode: String?,
    val primaryAddressCity: String?,
    val latitude: String?,
    val longitude: String?,
    val phoneNumber: String?,
    val faxNumber: String?,
    val description: String?,
    val espaceDeclicTimetable: String?,
    val availabilities: List<Availabilitie>?
) : Parcelable
