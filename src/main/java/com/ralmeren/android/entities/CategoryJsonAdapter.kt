/*
 * Converts Category objects to and from JSON objects with two string fields, "key" and "value".
 * fromJson collects both into locals, skips unknown names and builds the Category only after the
 * object closes. toJson writes both fields in a fixed order through one shared string adapter.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CategoryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Category>() {
    /**
     * Name order sets the indices selectName returns: 0 for "key", 1 for "value", -1 for any other
     * name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("key", "value")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "key")

    public override fun fromJson(reader: JsonReader): Category {
        // Locals stay null until their name appears, and a repeated name overwrites the earlier
        // value.
        var key: String? = null
        var value_: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, while an absent name is caught only
                // after the object ends.
                0 -> key = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'key' was null at ${reader.path}")
                1 -> value_ = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'value_' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"key":"a"} the loop leaves value_ null, so this throws a missing-property error.
        return Category(
            key = key ?: throw JsonDataException("Required property 'key' missing at ${reader.path}"),
            value = value_ ?: throw JsonDataException("Required property 'value_' missing at ${reader.path}")
        )
    }

    public override fun toJson(writer: JsonWriter, value: Category?) {
        // Null is refused rather than written, so nullable call sites need the nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("key")
        stringAdapter.toJson(writer, value.key)
        writer.name("value")
        stringAdapter.toJson(writer, value.value)
        writer.endObject()
    }

    public override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("Category").append(')')
    }
}
