/*
 * Wraps a required list of categories that is read from and written to JSON.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CategoriesListResult (
    val list: List<Category>
)
