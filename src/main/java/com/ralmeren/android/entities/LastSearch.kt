/*
 * Holds a user's last search criteria as a Serializable record whose fields map to JSON keys
 * through Moshi annotations, and lets a City overwrite only its location fields while room count,
 * type and amount stay as they were.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.Json
import java.io.Serializable

data class LastSearch(
    @Json(name = "department_code") var departmentCode: String? = null,
    @Json(name = "insee_code") var inseeCode: String? = null,
    var name: String? = null,
    @Json(name = "zip_code") var zipCode: String? = null,
    @Json(name = "roomCount") var roomCount: Int? = null,
    @Json(name = "type") var type: String? = null,
    @Json(name = "maxRentAmount") var maxSaleAmount: Int? = null
) : Serializable

fun LastSearch.update(city: City) {
    departmentCode = city.departmentCode
    inseeCode = city.inseeCode
    name = city.name
    zipCode = city.zipCode
}
