/*
 * Holds nine optional text fields of a case request, all null by default; it can be passed in a
 * Parcel and converted to and from JSON.
 */
package com.ralmeren.android.entities

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class CasesParams (
    var firstName: String? = null,
    var lastName: String? = null,
    var phoneMobile: String? = null,
    var email: String? = null,
    var city: String? = null,

    var contactMode: String? = null,
    var contactPurpose: String? = null,
    var description: String? = null,
    var companyName: String? = null
): Parcelable
