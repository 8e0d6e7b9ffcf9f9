/*
 * Converts between Offer objects and JSON objects using the Moshi streaming reader and writer, one
 * property per key. Both directions rely on the same 39 key names, so a key added to the options
 * list must also be written in toJson and passed to the Offer constructor. Each value is delegated
 * to one of five shared Moshi adapters chosen by its Kotlin type. Only "id" is required; every
 * other property is nullable, and keys the adapter does not know are skipped when reading.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Holds no per-call state, so one instance can serve many reads and writes; the adapters are
 * resolved once from the given Moshi when the instance is built.
 */
class OfferJsonAdapter(moshi: Moshi) : JsonAdapter<Offer>() {
    /**
     * selectName in fromJson returns the position of a key in this list, so the order here fixes
     * the numbers in the when branches: "id" is 0 and "reference" is 38.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "inseeCode",
        "zipCode", "irisCode", "floor", "livingSpace", "elevator", "charges", "roomCount",
        "accessibility", "buildingName", "city", "streetNumber", "street", "district",
        "localizable", "latitude", "longitude", "dpe", "ges", "picturesCount", "pictureLinks",
        "isNew", "heatingNature", "heatingMode", "rent", "availabilityDate", "flatSharing",
        "services", "options", "fees", "erpCategory", "erpType", "contactPointId",
        "commercialOfferTitle", "marketingAssets", "description", "reference")

    /**
     * Used only for "id", the one property whose null result is turned into an error by fromJson.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "elevator")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "charges")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "roomCount")

    /**
     * Shared by the four list properties pictureLinks, services, options and marketingAssets; a
     * JSON null yields a null list rather than an empty one.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
                    emptySet(), "pictureLinks")

    /**
     * Reads keys in whatever order the JSON gives them into locals, then builds the Offer once the
     * object is closed. A key that appears twice keeps its last value, and a key that never
     * appears leaves its property null.
     */
    override fun fromJson(reader: JsonReader): Offer {
        // Every local starts as null so a later check can tell whether "id" was seen at all.
        var id: String? = null
        var name: String? = null
        var inseeCode: String? = null
        var zipCode: String? = null
        var irisCode: String? = null
        var floor: String? = null
        var livingSpace: String? = null
        var elevator: Boolean? = null
        var charges: Double? = null
        var roomCount: Int? = null
        var accessibility: Boolean? = null
        var buildingName: String? = null
        var city: String? = null
        var streetNumber: String? = null
        var street: String? = null
        var district: String? = null
        var localizable: Boolean? = null
        var latitude: String? = null
        var longitude: String? = null
        var dpe: String? = null
        var ges: String? = null
        var picturesCount: Int? = null
        var pictureLinks: List<String>? = null
        var isNew: Boolean? = null
        var heatingNature: String? = null
        var heatingMode: String? = null
        var rent: Double? = null
        var availabilityDate: String? = null
        var flatSharing: Boolean? = null
        var services: List<String>? = null
        var options: List<String>? = null
        var fees: Double? = null
        var erpCategory: String? = null
        var erpType: String? = null
        var contactPointId: String? = null
        var commercialOfferTitle: String? = null
        var marketingAssets: List<String>? = null
        var description: String? = null
        var reference: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // The local var named options shadows the field, hence this.options. For
            // {"id":"a1","rooms":3,"roomCount":null}, "id" selects 0, "rooms" selects -1 and is
            // skipped, and "roomCount" selects 9 and stores null.
            when (reader.selectName(this.options)) {
                // A present but null "id", as in {"id":null}, fails here with the reader path; a
                // missing "id" is caught only after the loop.
                0 -> id = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                1 -> name = nullableStringAdapter.fromJson(reader)
                2 -> inseeCode = nullableStringAdapter.fromJson(reader)
                3 -> zipCode = nullableStringAdapter.fromJson(reader)
                4 -> irisCode = nullableStringAdapter.fromJson(reader)
                5 -> floor = nullableStringAdapter.fromJson(reader)
                6 -> livingSpace = nullableStringAdapter.fromJson(reader)
                7 -> elevator = nullableBooleanAdapter.fromJson(reader)
                8 -> charges = nullableDoubleAdapter.fromJson(reader)
                9 -> roomCount = nullableIntAdapter.fromJson(reader)
                10 -> accessibility = nullableBooleanAdapter.fromJson(reader)
                11 -> buildingName = nullableStringAdapter.fromJson(reader)
                12 -> city = nullableStringAdapter.fromJson(reader)
                13 -> streetNumber = nullableStringAdapter.fromJson(reader)
                14 -> street = nullableStringAdapter.fromJson(reader)
                15 -> district = nullableStringAdapter.fromJson(reader)
                16 -> localizable = nullableBooleanAdapter.fromJson(reader)
                17 -> latitude = nullableStringAdapter.fromJson(reader)
                18 -> longitude = nullableStringAdapter.fromJson(reader)
                19 -> dpe = nullableStringAdapter.fromJson(reader)
                20 -> ges = nullableStringAdapter.fromJson(reader)
                21 -> picturesCount = nullableIntAdapter.fromJson(reader)
                22 -> pictureLinks = nullableListOfStringAdapter.fromJson(reader)
                23 -> isNew = nullableBooleanAdapter.fromJson(reader)
                24 -> heatingNature = nullableStringAdapter.fromJson(reader)
                25 -> heatingMode = nullableStringAdapter.fromJson(reader)
                26 -> rent = nullableDoubleAdapter.fromJson(reader)
                27 -> availabilityDate = nullableStringAdapter.fromJson(reader)
                28 -> flatSharing = nullableBooleanAdapter.fromJson(reader)
                29 -> services = nullableListOfStringAdapter.fromJson(reader)
                30 -> options = nullableListOfStringAdapter.fromJson(reader)
                31 -> fees = nullableDoubleAdapter.fromJson(reader)
                32 -> erpCategory = nullableStringAdapter.fromJson(reader)
                33 -> erpType = nullableStringAdapter.fromJson(reader)
                34 -> contactPointId = nullableStringAdapter.fromJson(reader)
                35 -> commercialOfferTitle = nullableStringAdapter.fromJson(reader)
                36 -> marketingAssets = nullableListOfStringAdapter.fromJson(reader)
                37 -> description = nullableStringAdapter.fromJson(reader)
                38 -> reference = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // the next hasNext call lands on the following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checked after endObject because only then is it certain that no "id" key appears
        // anywhere in the object.
        if (id == null) {
            throw JsonDataException("Required property 'id' missing at ${reader.path}")
        }
        // Arguments are positional, so this order must match the Offer constructor parameter by
        // parameter; swapping two String properties would compile and silently mix up their
        // values.
        return Offer(
            id,
            name,
            inseeCode,
            zipCode,
            irisCode,
            floor,
            livingSpace,
            elevator,
            charges,
            roomCount,
            accessibility,
            buildingName,
            city,
            streetNumber,
            street,
            district,
            localizable,
            latitude,
            longitude,
            dpe,
            ges,
            picturesCount,
            pictureLinks,
            isNew,
            heatingNature,
            heatingMode,
            rent,
            availabilityDate,
            flatSharing,
            services,
            options,
            fees,
            erpCategory,
            erpType,
            contactPointId,
            commercialOfferTitle,
            marketingAssets,
            description,
            reference
        )
    }

    /**
     * Writes all 39 properties on every call, using the same key names that fromJson reads, so
     * written output can be read back by this adapter. Null properties are handed to the writer as
     * nulls, and the writer's serializeNulls setting decides whether those name and null pairs
     * appear.
     */
    override fun toJson(writer: JsonWriter, value: Offer?) {
        // A null Offer is rejected rather than written as JSON null; callers that need null output
        // wrap this adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in the same order as the options list; readers of this output do not
        // depend on that order, since fromJson accepts keys in any order.
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("inseeCode")
        nullableStringAdapter.toJson(writer, value.inseeCode)
        writer.name("zipCode")
        nullableStringAdapter.toJson(writer, value.zipCode)
        writer.name("irisCode")
        nullableStringAdapter.toJson(writer, value.irisCode)
        writer.name("floor")
        nullableStringAdapter.toJson(writer, value.floor)
        writer.name("livingSpace")
        nullableStringAdapter.toJson(writer, value.livingSpace)
        writer.name("elevator")
        nullableBooleanAdapter.toJson(writer, value.elevator)
        writer.name("charges")
        nullableDoubleAdapter.toJson(writer, value.charges)
        writer.name("roomCount")
        nullableIntAdapter.toJson(writer, value.roomCount)
        writer.name("accessibility")
        nullableBooleanAdapter.toJson(writer, value.accessibility)
        writer.name("buildingName")
        nullableStringAdapter.toJson(writer, value.buildingName)
        writer.name("city")
        nullableStringAdapter.toJson(writer, value.city)
        writer.name("streetNumber")
        nullableStringAdapter.toJson(writer, value.streetNumber)
        writer.name("street")
        nullableStringAdapter.toJson(writer, value.street)
        writer.name("district")
        nullableStringAdapter.toJson(writer, value.district)
        writer.name("localizable")
        nullableBooleanAdapter.toJson(writer, value.localizable)
        writer.name("latitude")
        nullableStringAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        nullableStringAdapter.toJson(writer, value.longitude)
        writer.name("dpe")
        nullableStringAdapter.toJson(writer, value.dpe)
        writer.name("ges")
        nullableStringAdapter.toJson(writer, value.ges)
        writer.name("picturesCount")
        nullableIntAdapter.toJson(writer, value.picturesCount)
        writer.name("pictureLinks")
        nullableListOfStringAdapter.toJson(writer, value.pictureLinks)
        writer.name("isNew")
        nullableBooleanAdapter.toJson(writer, value.isNew)
        writer.name("heatingNature")
        nullableStringAdapter.toJson(writer, value.heatingNature)
        writer.name("heatingMode")
        nullableStringAdapter.toJson(writer, value.heatingMode)
        writer.name("rent")
        nullableDoubleAdapter.toJson(writer, value.rent)
        writer.name("availabilityDate")
        nullableStringAdapter.toJson(writer, value.availabilityDate)
        writer.name("flatSharing")
        nullableBooleanAdapter.toJson(writer, value.flatSharing)
        writer.name("services")
        nullableListOfStringAdapter.toJson(writer, value.services)
        writer.name("options")
        nullableListOfStringAdapter.toJson(writer, value.options)
        writer.name("fees")
        nullableDoubleAdapter.toJson(writer, value.fees)
        writer.name("erpCategory")
        nullableStringAdapter.toJson(writer, value.erpCategory)
        writer.name("erpType")
        nullableStringAdapter.toJson(writer, value.erpType)
        writer.name("contactPointId")
        nullableStringAdapter.toJson(writer, value.contactPointId)
        writer.name("commercialOfferTitle")
        nullableStringAdapter.toJson(writer, value.commercialOfferTitle)
        writer.name("marketingAssets")
        nullableListOfStringAdapter.toJson(writer, value.marketingAssets)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("reference")
        nullableStringAdapter.toJson(writer, value.reference)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming Offer, which shows up when the adapter is printed or logged.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "Offer" + ")"
    }
}
