/*
 * Converts Photo to and from a JSON object with four required keys, using Moshi. The constructor
 * fetches a double adapter, a string-list adapter and a string adapter once. fromJson matches each
 * key against the options table by index and hands the value to the matching adapter. It builds
 * Photo only after the object ends, and throws JsonDataException when a key held null or never
 * appeared. toJson writes the same four keys in a fixed order.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Moshi adapter for Photo.
 */
@Suppress("unused")
class PhotoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Photo>() {
  /**
   * The indexes 0 to 3 returned by selectName follow this order, so the when branches in fromJson
   * must stay aligned with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("height", "html_attributions",
      "photo_reference", "width")

  /**
   * Reused for both height and width.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "height")

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "html_attributions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "photo_reference")

  override fun toString(): String = "GeneratedJsonAdapter(${"Photo"})"

  override fun fromJson(reader: JsonReader): Photo {
    var height: Double? = null
    var htmlAttributions: List<String>? = null
    var photoReference: String? = null
    var width: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here fails at once with the current path, rather than being reported later
        // as missing.
        0 -> height = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'height' was null at ${reader.path}")
        1 -> htmlAttributions = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'html_attributions' was null at ${reader.path}")
        2 -> photoReference = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'photo_reference' was null at ${reader.path}")
        3 -> width = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'width' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any property still unset after the loop was absent from the object; for example,
    // {"height":1.0} fails on html_attributions first.
    return Photo(
        height = height ?: throw JsonDataException(
            "Required property 'height' missing at ${reader.path}"),
        html_attributions = htmlAttributions ?: throw JsonDataException(
            "Required property 'html_attributions' missing at ${reader.path}"),
        photo_reference = photoReference ?: throw JsonDataException(
            "Required property 'photo_reference' missing at ${reader.path}"),
        width = width ?: throw JsonDataException(
            "Required property 'width' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: Photo?) {
    // Null is rejected, so callers writing a nullable Photo must use the nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("height")
    doubleAdapter.toJson(writer, value.height)
    writer.name("html_attributions")
    listOfStringAdapter.toJson(writer, value.html_attributions)
    writer.name("photo_reference")
    stringAdapter.toJson(writer, value.photo_reference)
    writer.name("width")
    doubleAdapter.toJson(writer, value.width)
    writer.endObject()
  }
}
