/*
 * Reads and writes Geometry as a JSON object holding "location" and "viewport", handing each
 * nested object to the Moshi adapters for Location and Viewport. Reading rejects a field that is
 * explicitly null as soon as it is read. After the loop it rejects any field that never appeared,
 * so both kinds of failure throw JsonDataException with the reader path.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GeometryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Geometry>() {
  private val options: JsonReader.Options = JsonReader.Options.of("location", "viewport")

  private val locationAdapter: JsonAdapter<Location> = moshi.adapter(Location::class.java,
      emptySet(), "location")

  private val viewportAdapter: JsonAdapter<Viewport> = moshi.adapter(Viewport::class.java,
      emptySet(), "viewport")

  override fun fromJson(reader: JsonReader): Geometry {
    // These are nullable only during the loop; non-null values are enforced when the result is
    // built.
    var location: Location? = null
    var viewport: Viewport? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> location = locationAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'location' was null at ${reader.path}")
        1 -> viewport = viewportAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'viewport' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes a whole nested object or array, so unrecognised fields of any shape
          // are ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Geometry(
        location = location ?: throw JsonDataException("Required property 'location' missing at ${reader.path}"),
        viewport = viewport ?: throw JsonDataException("Required property 'viewport' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: Geometry?) {
    // Writing null is refused here; callers that need null output must wrap the adapter with
    // nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("location")
    locationAdapter.toJson(writer, value.location)
    writer.name("viewport")
    viewportAdapter.toJson(writer, value.viewport)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Geometry)"
}
