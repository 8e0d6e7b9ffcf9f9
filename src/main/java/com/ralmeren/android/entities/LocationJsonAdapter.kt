/*
 * Reads and writes a Location as a JSON object with numeric "lat" and "lng" keys, passing each
 * number to one Double adapter taken from the given Moshi. Reading walks the object once, keeps
 * the last value seen for each key, skips unknown keys, and fails on a null or absent coordinate.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LocationJsonAdapter(moshi: Moshi) : JsonAdapter<Location>() {
    private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java, emptySet(), "lat")
    override fun fromJson(reader: JsonReader): Location {
        var lat: Double? = null
        var lng: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options (0 for "lat", 1 for "lng") or -1 for any
            // other key, whose name and value are then skipped.
            when (reader.selectName(options)) {
                0 -> {
                    lat = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'lat' was null at ${reader.path}")
                }
                1 -> {
                    lng = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'lng' was null at ${reader.path}")
                }
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key checks run only after endObject, so an input of {"lat": 1.0} fails here
        // on lng.
        return Location(lat ?: throw JsonDataException("Required property 'lat' missing at ${reader.path}"), lng ?: throw JsonDataException("Required property 'lng' missing at ${reader.path}"))
    }
    override fun toJson(writer: JsonWriter, value: Location?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lat")
        doubleAdapter.toJson(writer, value.lat)
        writer.name("lng")
        doubleAdapter.toJson(writer, value.lng)
        writer.endObject()
    }
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(Location)")
    }
}
