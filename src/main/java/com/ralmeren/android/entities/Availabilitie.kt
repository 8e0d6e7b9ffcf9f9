package com.ralmeren.android.entities

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 *Daily availabilities
 *@property channel String?
 *@property type  String?
 *@property phone String?
 *@property cost String?
 *@property mondayStartHoursAm String?
 *@property mondayEndHoursAm String?
 *@property mondayStartHoursPm String?
 *@property mondayEndHoursPm String?
 *@property tuesdayStartHoursAm String?
 *@property tuesdayEndHoursAm String?
 *@property tuesdayStartHoursPm String?
 *@property tuesdayEndHoursPm String?
 *@property wednesdayStartHoursAm String?
 *@property wednesdayEndHoursAm String?
 *@property wednesdayStartHoursPm String?
 *@property wednesdayEndHoursPm String?
 *@property thursdayStartHoursAm String?
 *@property thursdayEndHoursAm String?
 *@property thursdayStartHoursPm String?
 *@property thursdayEndHoursPm String?
 *@property fridayStartHoursAm String?
 *@property fridayEndHoursAm String?
 *@property fridayStartHoursPm String?
 *@property fridayEndHoursPm String?
 *@property saturdayStartHoursAm String?
 *@property saturdayEndHoursAm String?
 *@property saturdayStartHoursPm String?
 *@property saturdayEndHoursPm String?
 *@property sundayStartHoursAm String?
 *@property sundayEndHoursAm String?
 *@property sundayStartHoursPm String?
 *@property sundayEndHoursPm String?
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class Availabilitie(
    val channel: String?,
    val type: String?,
    val phone: String?,
    val cost: String?,
    val mondayStartHoursAm: String?,
    val mondayEndHoursAm: String?,
    val mondayStartHoursPm: String?,
    val mondayEndHoursPm: String?,
    val tuesdayStartHoursAm: String?,
    val tuesdayEndHoursAm: String?,
    val tuesdayStartHoursPm: String?,
    val tuesdayEndHoursPm: String?,
    val wednesdayStartHoursAm: String?,
    val wednesdayEndHoursAm: String?,
    val wednesdayStartHoursPm: String?,
    val wednesdayEndHoursPm: String?,
    val thursdayStartHoursAm: String?,
    val thursdayEndHoursAm: String?,
    val thursdayStartHoursPm: String?,
    val thursdayEndHoursPm: String?,
    val fridayStartHoursAm: String?,
    val fridayEndHoursAm: String?,
    val fridayStartHoursPm: String?,
    val fridayEndHoursPm: String?,
    val saturdayStartHoursAm: String?,
    val saturdayEndHoursAm: String?,
    val saturdayStartHoursPm: String?,
    val saturdayEndHoursPm: String?,
    val sundayStartHoursAm: String?,
    val sundayEndHoursAm: String?,
    val sundayStartHoursPm: String?,
    val sundayEndHoursPm: String?
): Parcelable
