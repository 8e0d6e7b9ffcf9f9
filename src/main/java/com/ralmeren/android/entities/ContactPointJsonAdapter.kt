/*
 * Converts ContactPoint to and from a JSON object through Moshi. Reading walks the object's names
 * once and matches each one by index against options. It hands each value to one of three delegate
 * adapters and keeps the results in locals. After the loop it checks id and builds the
 * ContactPoint. Writing emits the thirteen properties in declaration order through the same
 * delegates.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ContactPointJsonAdapter(moshi: Moshi) : JsonAdapter<ContactPoint>() {
  /**
   * The position of each name here is the branch number in fromJson's when, so reordering names
   * means renumbering those branches; for example "latitude" is index 6.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "type",
      "primaryAddressStreet", "primaryAddressZipCode", "primaryAddressCity", "latitude",
      "longitude", "phoneNumber", "faxNumber", "description", "espaceDeclicTimetable",
      "availabilities")

  /**
   * Serves only id, which is read and written through it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * One instance serves all eleven nullable String properties, from name through
   * espaceDeclicTimetable.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  /**
   * Types.newParameterizedType builds the List<Availabilitie> type, which a plain class literal
   * cannot express because generics are erased, so Moshi can resolve an element adapter.
   */
  private val nullableListOfAvailabilitieAdapter: JsonAdapter<List<Availabilitie>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Availabilitie::class.java),
      emptySet(), "availabilities")

  /**
   * Locals start as null, so for optional fields a missing key and an explicit JSON null end up
   * the same. Only id is checked after the loop.
   */
  override fun fromJson(reader: JsonReader): ContactPoint {
    var id: String? = null
    var name: String? = null
    var type: String? = null
    var primaryAddressStreet: String? = null
    var primaryAddressZipCode: String? = null
    var primaryAddressCity: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var phoneNumber: String? = null
    var faxNumber: String? = null
    var description: String? = null
    var espaceDeclicTimetable: String? = null
    var availabilities: List<Availabilitie>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for id fails at once, and the message carries the reader path at
        // that value.
        0 -> id = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'id' was null at ${reader.path}")

        1 -> name = nullableStringAdapter.fromJson(reader)
        2 -> type = nullableStringAdapter.fromJson(reader)
        3 -> primaryAddressStreet = nullableStringAdapter.fromJson(reader)
        4 -> primaryAddressZipCode = nullableStringAdapter.fromJson(reader)
        5 -> primaryAddressCity = nullableStringAdapter.fromJson(reader)
        6 -> latitude = nullableStringAdapter.fromJson(reader)
        7 -> longitude = nullableStringAdapter.fromJson(reader)
        8 -> phoneNumber = nullableStringAdapter.fromJson(reader)
        9 -> faxNumber = nullableStringAdapter.fromJson(reader)
        10 -> description = nullableStringAdapter.fromJson(reader)
        11 -> espaceDeclicTimetable = nullableStringAdapter.fromJson(reader)
        12 -> availabilities = nullableListOfAvailabilitieAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Drops both the unrecognized key and its whole value, nested or not, so extra fields in
          // the input don't stop parsing.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace; it must come after the loop and before the object is built.
    reader.endObject()
    // If the id key never appeared, id is still null and fails here, after the whole object has
    // been consumed.
    return ContactPoint(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        name = name,
        type = type,
        primaryAddressStreet = primaryAddressStreet,
        primaryAddressZipCode = primaryAddressZipCode,
        primaryAddressCity = primaryAddressCity,
        latitude = latitude,
        longitude = longitude,
        phoneNumber = phoneNumber,
        faxNumber = faxNumber,
        description = description,
        espaceDeclicTimetable = espaceDeclicTimetable,
        availabilities = availabilities
    )
  }

  override fun toJson(writer: JsonWriter, value: ContactPoint?) {
    // A null ContactPoint is rejected instead of being written as JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Whether a null property shows up as null or is left out depends on the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("primaryAddressStreet")
    nullableStringAdapter.toJson(writer, value.primaryAddressStreet)
    writer.name("primaryAddressZipCode")
    nullableStringAdapter.toJson(writer, value.primaryAddressZipCode)
    writer.name("primaryAddressCity")
    nullableStringAdapter.toJson(writer, value.primaryAddressCity)
    writer.name("latitude")
    nullableStringAdapter.toJson(writer, value.latitude)
    writer.name("longitude")
    nullableStringAdapter.toJson(writer, value.longitude)
    writer.name("phoneNumber")
    nullableStringAdapter.toJson(writer, value.phoneNumber)
    writer.name("faxNumber")
    nullableStringAdapter.toJson(writer, value.faxNumber)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("espaceDeclicTimetable")
    nullableStringAdapter.toJson(writer, value.espaceDeclicTimetable)
    writer.name("availabilities")
    nullableListOfAvailabilitieAdapter.toJson(writer, value.availabilities)
    writer.endObject()
  }

  /**
   * Names this adapter when it is printed, such as in debugging output.
   */
  override fun toString(): String = "GeneratedJsonAdapter(ContactPoint)"
}
