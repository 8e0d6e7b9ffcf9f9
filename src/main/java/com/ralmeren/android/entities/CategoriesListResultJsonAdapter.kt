/*
 * Converts CategoriesListResult to and from a JSON object whose only known key is list. Reading
 * decodes that key with a list-of-Category adapter and skips any other key. The list is required
 * and may not be null.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class CategoriesListResultJsonAdapter(moshi: Moshi) : JsonAdapter<CategoriesListResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("list")

    /**
     * Built from a parameterized List<Category> type so that Moshi supplies an adapter for the
     * Category element type.
     */
    private val listOfCategoryAdapter: JsonAdapter<List<Category>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, Category::class.java), emptySet(), "list")

    override fun fromJson(reader: JsonReader): CategoriesListResult {
        reader.beginObject()

        var list: List<Category>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for list fails here, reporting the path of the null value.
                0 -> list = listOfCategoryAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'list' was null at " + reader.path)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A missing list key leaves list null and fails only after the object is closed; an empty
        // array is accepted and gives an empty list.
        return list?.let {
            CategoriesListResult(it)
        } ?: throw JsonDataException("Required property 'list' missing at " + reader.path)
    }

    override fun toJson(writer: JsonWriter, value: CategoriesListResult?) {
        if (value == null) {
            throw NullPointerException(
                    "value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("list")
        listOfCategoryAdapter.toJson(writer, value.list)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "CategoriesListResult" + ")"
    }
}
