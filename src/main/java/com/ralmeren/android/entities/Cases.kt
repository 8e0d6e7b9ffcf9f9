/*
 * Holds three nullable strings, contactId, caseId and caseNumber, mapped to JSON keys of the same
 * names and Serializable through java.io.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Cases (@Json(name = "contactId") val contactId: String?, @Json(name = "caseId" )val caseId: String?, @Json(name = "caseNumber") val caseNumber: String?) : Serializable
