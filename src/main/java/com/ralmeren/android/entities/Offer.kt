/*
 * Holds one listing offer that a Moshi-generated adapter decodes from JSON and that Android
 * components pass along as a Parcelable. Every field except id is nullable, so JSON that lacks a
 * field still decodes with null for it.
 */
package com.ralmeren.android.entities

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class Offer(
    val id: String,
    val name: String?,
    val inseeCode: String?,
    val zipCode: String?,
    val irisCode: String?,
    val floor: String?,
    val livingSpace: String?,
    val elevator: Boolean?,
    val charges: Double?,
    val roomCount: Int?,
    val accessibility: Boolean?,
    val buildingName: String?,
    val city: String?,
    val streetNumber: String?,
    val street: String?,
    val district: String?,
    val localizable: Boolean?,
    val latitude: String?,
    val longitude: String?,
    val dpe: String?,
    val ges: String?,
    val picturesCount: Int?,
    val pictureLinks: List<String>?,
    val isNew: Boolean?,
    val heatingNature: String?,
    val heatingMode: String?,
    val rent: Double?,
    val availabilityDate: String?,
    val flatSharing: Boolean?,
    val services: List<String>?,
    val options: List<String>?,
    val fees: Double?,
    val erpCategory: String?,
    val erpType: String?,
    val contactPointId: String?,
    val commercialOfferTitle: String?,
    val marketingAssets: List<String>?,
    var description: String?,
    var reference: String?,
    @Transient var isFavorite: Boolean = false
) : Parcelable
