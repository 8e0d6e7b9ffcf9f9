/*
 * Converts PointOfInterest to and from JSON with Moshi, treating every key except place_id as
 * optional. The constructor obtains one adapter per distinct type, and a single nullable string
 * adapter serves all five string fields. fromJson reads keys in any order into locals, skips
 * unknown names, and constructs the object after endObject. toJson writes the nine names in a
 * fixed order and passes null values to the nullable adapters.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Moshi adapter for PointOfInterest.
 */
@Suppress("unused")
class PointOfInterestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PointOfInterest>() {
  /**
   * The branch indexes 0 to 8 in fromJson depend on this order, and keys outside it give -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("geometry", "icon", "name", "photos", "place_id",
      "reference", "scope", "types", "vicinity")

  private val nullableGeometryAdapter: JsonAdapter<Geometry?> = moshi.adapter(Geometry::class.java,
      emptySet(), "geometry")

  /**
   * Serves icon, name, reference, scope and vicinity, which are all nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "icon")

  private val nullableListOfPhotoAdapter: JsonAdapter<List<Photo>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Photo::class.java), emptySet(),
      "photos")

  /**
   * Non-null adapter for place_id, the only field whose absence or null value makes parsing fail.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "place_id")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "types")

  override fun toString(): String = "GeneratedJsonAdapter(${"PointOfInterest"})"

  override fun fromJson(reader: JsonReader): PointOfInterest {
    var geometry: Geometry? = null
    var icon: String? = null
    var name: String? = null
    var photos: List<Photo>? = null
    var placeId: String? = null
    var reference: String? = null
    var scope: String? = null
    var types: List<String>? = null
    var vicinity: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Optional fields accept JSON null and simply stay null, just as they do when the key is
        // absent.
        0 -> geometry = nullableGeometryAdapter.fromJson(reader)
        1 -> icon = nullableStringAdapter.fromJson(reader)
        2 -> name = nullableStringAdapter.fromJson(reader)
        3 -> photos = nullableListOfPhotoAdapter.fromJson(reader)
        // Unlike the optional fields, an explicit null here throws at once with the reader's path.
        4 -> placeId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'place_id' was null at ${reader.path}")
        5 -> reference = nullableStringAdapter.fromJson(reader)
        6 -> scope = nullableStringAdapter.fromJson(reader)
        7 -> types = nullableListOfStringAdapter.fromJson(reader)
        8 -> vicinity = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys leave the optional fields null; for example, {"place_id":"x"} yields an object
    // with eight null fields.
    return PointOfInterest(
        geometry = geometry,
        icon = icon,
        name = name,
        photos = photos,
        place_id = placeId ?: throw JsonDataException(
            "Required property 'place_id' missing at ${reader.path}"),
        reference = reference,
        scope = scope,
        types = types,
        vicinity = vicinity
    )
  }

  override fun toJson(writer: JsonWriter, value: PointOfInterest?) {
    // Null values are refused, so wrap the adapter with nullSafe to write a nullable
    // PointOfInterest.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("geometry")
    nullableGeometryAdapter.toJson(writer, value.geometry)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value.icon)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("photos")
    nullableListOfPhotoAdapter.toJson(writer, value.photos)
    writer.name("place_id")
    stringAdapter.toJson(writer, value.place_id)
    writer.name("reference")
    nullableStringAdapter.toJson(writer, value.reference)
    writer.name("scope")
    nullableStringAdapter.toJson(writer, value.scope)
    writer.name("types")
    nullableListOfStringAdapter.toJson(writer, value.types)
    writer.name("vicinity")
    nullableStringAdapter.toJson(writer, value.vicinity)
    writer.endObject()
  }
}
