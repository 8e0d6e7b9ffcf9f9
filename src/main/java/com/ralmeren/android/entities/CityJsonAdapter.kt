/*
 * Converts City objects to and from JSON objects with eight snake_case names. fromJson keeps each
 * field in a nullable local, chosen by the index selectName returns, and builds the City after
 * endObject. It throws if gps_lat, gps_lng or id is absent or null. toJson writes all eight names
 * in the options order, using one adapter per value type.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CityJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<City>() {
    /**
     * Index order must match the when branches in fromJson, from 0 for department_code to 7 for
     * zip_code. Reordering one without the other puts values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("department_code",
        "gps_lat", "gps_lng", "id", "insee_code", "name", "slug", "zip_code")

    /**
     * Shared by the five string fields, so a JSON null or an absent name leaves that property
     * null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "departmentCode")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
        "gpsLat")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    public override fun fromJson(reader: JsonReader): City {
        var departmentCode: String? = null
        // Required values start as null, so an absent field can be told apart from a real 0.0.
        var gpsLat: Double? = null
        var gpsLng: Double? = null
        var id: Int? = null
        var inseeCode: String? = null
        var name: String? = null
        var slug: String? = null
        var zipCode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> departmentCode = nullableStringAdapter.fromJson(reader)
                // An explicit null for a required field fails here, before the object is finished.
                1 -> gpsLat = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'gpsLat' was null at ${reader.path}")
                2 -> gpsLng = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'gpsLng' was null at ${reader.path}")
                3 -> id = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'id' was null at ${reader.path}")
                4 -> inseeCode = nullableStringAdapter.fromJson(reader)
                5 -> name = nullableStringAdapter.fromJson(reader)
                6 -> slug = nullableStringAdapter.fromJson(reader)
                7 -> zipCode = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also discards a nested object or array, so an unknown key such as
                    // "region":{...} is passed over whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // {"id":7,"gps_lat":48.85,"gps_lng":2.35} yields a City with those numbers and all five
        // strings null. Without "id", this throws.
        return City(
            departmentCode = departmentCode,
            gpsLat = gpsLat ?: throw JsonDataException("Required property 'gpsLat' missing at ${reader.path}"),
            gpsLng = gpsLng ?: throw JsonDataException("Required property 'gpsLng' missing at ${reader.path}"),
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            inseeCode = inseeCode,
            name = name,
            slug = slug,
            zipCode = zipCode
        )
    }

    public override fun toJson(writer: JsonWriter, value: City?) {
        // Null is refused rather than written, so nullable call sites must wrap this adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("department_code")
        nullableStringAdapter.toJson(writer, value.departmentCode)
        writer.name("gps_lat")
        doubleAdapter.toJson(writer, value.gpsLat)
        writer.name("gps_lng")
        doubleAdapter.toJson(writer, value.gpsLng)
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("insee_code")
        nullableStringAdapter.toJson(writer, value.inseeCode)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("slug")
        nullableStringAdapter.toJson(writer, value.slug)
        writer.name("zip_code")
        nullableStringAdapter.toJson(writer, value.zipCode)
        writer.endObject()
    }

    /**
     * Builds "GeneratedJsonAdapter(City)", and the number is only the builder's starting capacity.
     */
    public override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("City").append(')')
    }
}
