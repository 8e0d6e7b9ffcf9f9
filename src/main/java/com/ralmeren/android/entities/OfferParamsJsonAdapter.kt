/*
 * Converts OfferParams to and from a JSON object with Moshi, using one JSON key per property and
 * one shared value adapter per value type. Reading walks the object once. Each key is matched
 * against a fixed name table by index, its value goes into a local, and that key is marked as
 * seen. After the closing brace the reader builds a default OfferParams and copies in only the
 * values whose keys were seen. Writing emits every property under the same names and in the same
 * order as the name table, and a null OfferParams is rejected.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Uses the Moshi instance only during construction, to look up the value adapters. All fields are
 * read-only and each call keeps its state in locals, so one instance can serve repeated reads and
 * writes.
 */
class OfferParamsJsonAdapter(moshi: Moshi) : JsonAdapter<OfferParams>() {
    /**
     * Each name's position here is the index selectName returns and the branch number in fromJson,
     * so adding, removing or reordering a name means renumbering those branches. For example,
     * "floor" is third here and handled by branch 2. Names must match the JSON keys exactly,
     * including case.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("inseeCodes", "irisCodes", "floor", "isNew",
        "minLivingSpace", "maxLivingSpace", "heatingNature", "heatingMode", "elevator", "roomCount", "accessibility",
        "availabilityDate", "options", "flatSharing", "geolocation", "distance", "broadcastingMode", "offset",
        "recordCount", "sortingField", "sortingDirection", "erpContactPointRef", "erpNetworkMemberRef", "erpCategories",
        "erpTypes", "maxRentAmount", "maxChargesAmount")

    /**
     * Serves both inseeCodes and irisCodes. The List<String> type is built at runtime because
     * generic type arguments are erased. The third argument names only the first property that
     * uses this adapter, though the same instance handles every property of this type.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "inseeCodes")
    /**
     * javaObjectType requests boxed Integer instead of primitive int, so JSON null is accepted and
     * read as null. Serves floor, roomCount, offset, recordCount and maxRentAmount.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "floor")
    /**
     * Boxed Boolean, so JSON null is allowed. Serves isNew, elevator, accessibility, flatSharing
     * and geolocation.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isNew")
    /**
     * Boxed Double, so JSON null is allowed. Serves minLivingSpace, maxLivingSpace, distance and
     * maxChargesAmount.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "minLivingSpace")
    /**
     * Serves the eleven String properties, from heatingNature through erpTypes, including
     * broadcastingMode and the sorting fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "heatingNature")

    /**
     * Expects the reader to be at the start of a JSON object and leaves it just past the matching
     * closing brace. An exception from any value adapter propagates, and no OfferParams is
     * returned. For example, {"floor":3,"x":1} yields OfferParams() with floor replaced by 3 and
     * every other property at its default.
     */
    override fun fromJson(reader: JsonReader): OfferParams {
        // These locals hold the value read for each key. A null here cannot tell an absent key
        // from an explicit JSON null, which is why the separate flags below exist.
        var inseeCodes: List<String>? = null
        var irisCodes: List<String>? = null
        var floor: Int? = null
        var isNew: Boolean? = null
        var minLivingSpace: Double? = null
        var maxLivingSpace: Double? = null
        var heatingNature: String? = null
        var heatingMode: String? = null
        var elevator: Boolean? = null
        var roomCount: Int? = null
        var accessibility: Boolean? = null
        var availabilityDate: String? = null
        // This local shadows the name-table field of the same name, which is why the table is
        // reached as this.options in the loop.
        var options: String? = null
        var flatSharing: Boolean? = null
        var geolocation: Boolean? = null
        var distance: Double? = null
        var broadcastingMode: String? = null
        var offset: Int? = null
        var recordCount: Int? = null
        var sortingField: String? = null
        var sortingDirection: String? = null
        var erpContactPointRef: String? = null
        var erpNetworkMemberRef: String? = null
        var erpCategories: String? = null
        var erpTypes: String? = null
        var maxRentAmount: Int? = null
        var maxChargesAmount: Double? = null
        // There is one flag per property, set to 1 when its key appears, even if the value is JSON
        // null. Only these flags decide, in the copy below, whether the default is kept.
        var `inseeCodes$mutableFlags`: Int = 0
        var `irisCodes$mutableFlags`: Int = 0
        var `floor$mutableFlags`: Int = 0
        var `isNew$mutableFlags`: Int = 0
        var `minLivingSpace$mutableFlags`: Int = 0
        var `maxLivingSpace$mutableFlags`: Int = 0
        var `heatingNature$mutableFlags`: Int = 0
        var `heatingMode$mutableFlags`: Int = 0
        var `elevator$mutableFlags`: Int = 0
        var `roomCount$mutableFlags`: Int = 0
        var `accessibility$mutableFlags`: Int = 0
        var `availabilityDate$mutableFlags`: Int = 0
        var `options$mutableFlags`: Int = 0
        var `flatSharing$mutableFlags`: Int = 0
        var `geolocation$mutableFlags`: Int = 0
        var `distance$mutableFlags`: Int = 0
        var `broadcastingMode$mutableFlags`: Int = 0
        var `offset$mutableFlags`: Int = 0
        var `recordCount$mutableFlags`: Int = 0
        var `sortingField$mutableFlags`: Int = 0
        var `sortingDirection$mutableFlags`: Int = 0
        var `erpContactPointRef$mutableFlags`: Int = 0
        var `erpNetworkMemberRef$mutableFlags`: Int = 0
        var `erpCategories$mutableFlags`: Int = 0
        var `erpTypes$mutableFlags`: Int = 0
        var `maxRentAmount$mutableFlags`: Int = 0
        var `maxChargesAmount$mutableFlags`: Int = 0
        // beginObject fails if the next token does not open an object, so an array or scalar here
        // is rejected before any key is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName consumes the key and returns its index in the table when it matches. On
            // -1 the name is left unconsumed.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Because a -1 from selectName leaves the name unread, both skips must run to
                    // step past the key and its whole value, nested objects and arrays included.
                    // Unknown keys are therefore ignored, unless the reader is set to fail on
                    // unknown names.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated key overwrites the earlier value, so the last occurrence wins.
                    // The or with 0x1 leaves the flag at 1 however often the key appears.
                    inseeCodes = this.nullableListOfStringAdapter.fromJson(reader)
                    `inseeCodes$mutableFlags` = `inseeCodes$mutableFlags` or 0x1
                }
                1 -> {
                    irisCodes = this.nullableListOfStringAdapter.fromJson(reader)
                    `irisCodes$mutableFlags` = `irisCodes$mutableFlags` or 0x1
                }
                2 -> {
                    // A JSON null for floor stores null and still sets the flag, so an explicit
                    // null replaces whatever default OfferParams declares.
                    floor = this.nullableIntAdapter.fromJson(reader)
                    `floor$mutableFlags` = `floor$mutableFlags` or 0x1
                }
                3 -> {
                    isNew = this.nullableBooleanAdapter.fromJson(reader)
                    `isNew$mutableFlags` = `isNew$mutableFlags` or 0x1
                }
                4 -> {
                    minLivingSpace = this.nullableDoubleAdapter.fromJson(reader)
                    `minLivingSpace$mutableFlags` = `minLivingSpace$mutableFlags` or 0x1
                }
                5 -> {
                    maxLivingSpace = this.nullableDoubleAdapter.fromJson(reader)
                    `maxLivingSpace$mutableFlags` = `maxLivingSpace$mutableFlags` or 0x1
                }
                6 -> {
                    heatingNature = this.nullableStringAdapter.fromJson(reader)
                    `heatingNature$mutableFlags` = `heatingNature$mutableFlags` or 0x1
                }
                7 -> {
                    heatingMode = this.nullableStringAdapter.fromJson(reader)
                    `heatingMode$mutableFlags` = `heatingMode$mutableFlags` or 0x1
                }
                8 -> {
                    elevator = this.nullableBooleanAdapter.fromJson(reader)
                    `elevator$mutableFlags` = `elevator$mutableFlags` or 0x1
                }
                9 -> {
                    roomCount = this.nullableIntAdapter.fromJson(reader)
                    `roomCount$mutableFlags` = `roomCount$mutableFlags` or 0x1
                }
                10 -> {
                    accessibility = this.nullableBooleanAdapter.fromJson(reader)
                    `accessibility$mutableFlags` = `accessibility$mutableFlags` or 0x1
                }
                11 -> {
                    availabilityDate = this.nullableStringAdapter.fromJson(reader)
                    `availabilityDate$mutableFlags` = `availabilityDate$mutableFlags` or 0x1
                }
                12 -> {
                    options = this.nullableStringAdapter.fromJson(reader)
                    `options$mutableFlags` = `options$mutableFlags` or 0x1
                }
                13 -> {
                    flatSharing = this.nullableBooleanAdapter.fromJson(reader)
                    `flatSharing$mutableFlags` = `flatSharing$mutableFlags` or 0x1
                }
                14 -> {
                    geolocation = this.nullableBooleanAdapter.fromJson(reader)
                    `geolocation$mutableFlags` = `geolocation$mutableFlags` or 0x1
                }
                15 -> {
                    distance = this.nullableDoubleAdapter.fromJson(reader)
                    `distance$mutableFlags` = `distance$mutableFlags` or 0x1
                }
                16 -> {
                    broadcastingMode = this.nullableStringAdapter.fromJson(reader)
                    `broadcastingMode$mutableFlags` = `broadcastingMode$mutableFlags` or 0x1
                }
                17 -> {
                    offset = this.nullableIntAdapter.fromJson(reader)
                    `offset$mutableFlags` = `offset$mutableFlags` or 0x1
                }
                18 -> {
                    recordCount = this.nullableIntAdapter.fromJson(reader)
                    `recordCount$mutableFlags` = `recordCount$mutableFlags` or 0x1
                }
                19 -> {
                    sortingField = this.nullableStringAdapter.fromJson(reader)
                    `sortingField$mutableFlags` = `sortingField$mutableFlags` or 0x1
                }
                20 -> {
                    sortingDirection = this.nullableStringAdapter.fromJson(reader)
                    `sortingDirection$mutableFlags` = `sortingDirection$mutableFlags` or 0x1
                }
                21 -> {
                    erpContactPointRef = this.nullableStringAdapter.fromJson(reader)
                    `erpContactPointRef$mutableFlags` = `erpContactPointRef$mutableFlags` or 0x1
                }
                22 -> {
                    erpNetworkMemberRef = this.nullableStringAdapter.fromJson(reader)
                    `erpNetworkMemberRef$mutableFlags` = `erpNetworkMemberRef$mutableFlags` or 0x1
                }
                23 -> {
                    erpCategories = this.nullableStringAdapter.fromJson(reader)
                    `erpCategories$mutableFlags` = `erpCategories$mutableFlags` or 0x1
                }
                24 -> {
                    erpTypes = this.nullableStringAdapter.fromJson(reader)
                    `erpTypes$mutableFlags` = `erpTypes$mutableFlags` or 0x1
                }
                25 -> {
                    maxRentAmount = this.nullableIntAdapter.fromJson(reader)
                    `maxRentAmount$mutableFlags` = `maxRentAmount$mutableFlags` or 0x1
                }
                26 -> {
                    maxChargesAmount = this.nullableDoubleAdapter.fromJson(reader)
                    `maxChargesAmount$mutableFlags` = `maxChargesAmount$mutableFlags` or 0x1
                }
            }
        }
        // Consumes the closing brace. Without it, the reader would still be positioned inside this
        // object for whatever reads next.
        reader.endObject()
        // Start from the declared defaults and only override the properties present in the JSON.
        val localInstance: OfferParams = OfferParams()
        // Example: {"floor": null, "isNew": true} sets the floor and isNew flags. The result has
        // floor null even if the default is non-null, isNew true, and inseeCodes and every other
        // unseen property at its default. OfferParams() requires every property to have a default
        // value.
        return localInstance.copy(
            inseeCodes = if (`inseeCodes$mutableFlags` == 0) localInstance.inseeCodes else inseeCodes,
            irisCodes = if (`irisCodes$mutableFlags` == 0) localInstance.irisCodes else irisCodes,
            floor = if (`floor$mutableFlags` == 0) localInstance.floor else floor,
            isNew = if (`isNew$mutableFlags` == 0) localInstance.isNew else isNew,
            minLivingSpace = if (`minLivingSpace$mutableFlags` == 0) localInstance.minLivingSpace else minLivingSpace,
            maxLivingSpace = if (`maxLivingSpace$mutableFlags` == 0) localInstance.maxLivingSpace else maxLivingSpace,
            heatingNature = if (`heatingNature$mutableFlags` == 0) localInstance.heatingNature else heatingNature,
            heatingMode = if (`heatingMode$mutableFlags` == 0) localInstance.heatingMode else heatingMode,
            elevator = if (`elevator$mutableFlags` == 0) localInstance.elevator else elevator,
            roomCount = if (`roomCount$mutableFlags` == 0) localInstance.roomCount else roomCount,
            accessibility = if (`accessibility$mutableFlags` == 0) localInstance.accessibility else accessibility,
            availabilityDate = if (`availabilityDate$mutableFlags` == 0) localInstance.availabilityDate else availabilityDate,
            options = if (`options$mutableFlags` == 0) localInstance.options else options,
            flatSharing = if (`flatSharing$mutableFlags` == 0) localInstance.flatSharing else flatSharing,
            geolocation = if (`geolocation$mutableFlags` == 0) localInstance.geolocation else geolocation,
            distance = if (`distance$mutableFlags` == 0) localInstance.distance else distance,
            broadcastingMode = if (`broadcastingMode$mutableFlags` == 0) localInstance.broadcastingMode else broadcastingMode,
            offset = if (`offset$mutableFlags` == 0) localInstance.offset else offset,
            recordCount = if (`recordCount$mutableFlags` == 0) localInstance.recordCount else recordCount,
            sortingField = if (`sortingField$mutableFlags` == 0) localInstance.sortingField else sortingField,
            sortingDirection = if (`sortingDirection$mutableFlags` == 0) localInstance.sortingDirection else sortingDirection,
            erpContactPointRef = if (`erpContactPointRef$mutableFlags` == 0) localInstance.erpContactPointRef else erpContactPointRef,
            erpNetworkMemberRef = if (`erpNetworkMemberRef$mutableFlags` == 0) localInstance.erpNetworkMemberRef else erpNetworkMemberRef,
            erpCategories = if (`erpCategories$mutableFlags` == 0) localInstance.erpCategories else erpCategories,
            erpTypes = if (`erpTypes$mutableFlags` == 0) localInstance.erpTypes else erpTypes,
            maxRentAmount = if (`maxRentAmount$mutableFlags` == 0) localInstance.maxRentAmount else maxRentAmount,
            maxChargesAmount = if (`maxChargesAmount$mutableFlags` == 0) localInstance.maxChargesAmount else maxChargesAmount,
            )
    }

    /**
     * Rejects a null OfferParams outright. Callers needing nullable values must use the nullSafe
     * wrapper, which writes JSON null without reaching this method.
     */
    override fun toJson(writer: JsonWriter, value: OfferParams?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All 27 keys are written in table order, whatever their values. With the writer's
        // serializeNulls off, which is Moshi's default, a null property's name and value are
        // dropped. Reading that JSON back then yields the OfferParams default for that property,
        // not null.
        writer.beginObject()
        writer.name("inseeCodes")
        this.nullableListOfStringAdapter.toJson(writer, value.inseeCodes)
        writer.name("irisCodes")
        this.nullableListOfStringAdapter.toJson(writer, value.irisCodes)
        writer.name("floor")
        this.nullableIntAdapter.toJson(writer, value.floor)
        writer.name("isNew")
        this.nullableBooleanAdapter.toJson(writer, value.isNew)
        writer.name("minLivingSpace")
        this.nullableDoubleAdapter.toJson(writer, value.minLivingSpace)
        writer.name("maxLivingSpace")
        this.nullableDoubleAdapter.toJson(writer, value.maxLivingSpace)
        writer.name("heatingNature")
        this.nullableStringAdapter.toJson(writer, value.heatingNature)
        writer.name("heatingMode")
        this.nullableStringAdapter.toJson(writer, value.heatingMode)
        writer.name("elevator")
        this.nullableBooleanAdapter.toJson(writer, value.elevator)
        writer.name("roomCount")
        this.nullableIntAdapter.toJson(writer, value.roomCount)
        writer.name("accessibility")
        this.nullableBooleanAdapter.toJson(writer, value.accessibility)
        writer.name("availabilityDate")
        this.nullableStringAdapter.toJson(writer, value.availabilityDate)
        writer.name("options")
        this.nullableStringAdapter.toJson(writer, value.options)
        writer.name("flatSharing")
        this.nullableBooleanAdapter.toJson(writer, value.flatSharing)
        writer.name("geolocation")
        this.nullableBooleanAdapter.toJson(writer, value.geolocation)
        writer.name("distance")
        this.nullableDoubleAdapter.toJson(writer, value.distance)
        writer.name("broadcastingMode")
        this.nullableStringAdapter.toJson(writer, value.broadcastingMode)
        writer.name("offset")
        this.nullableIntAdapter.toJson(writer, value.offset)
        writer.name("recordCount")
        this.nullableIntAdapter.toJson(writer, value.recordCount)
        writer.name("sortingField")
        this.nullableStringAdapter.toJson(writer, value.sortingField)
        writer.name("sortingDirection")
        this.nullableStringAdapter.toJson(writer, value.sortingDirection)
        writer.name("erpContactPointRef")
        this.nullableStringAdapter.toJson(writer, value.erpContactPointRef)
        writer.name("erpNetworkMemberRef")
        this.nullableStringAdapter.toJson(writer, value.erpNetworkMemberRef)
        writer.name("erpCategories")
        this.nullableStringAdapter.toJson(writer, value.erpCategories)
        writer.name("erpTypes")
        this.nullableStringAdapter.toJson(writer, value.erpTypes)
        writer.name("maxRentAmount")
        this.nullableIntAdapter.toJson(writer, value.maxRentAmount)
        writer.name("maxChargesAmount")
        this.nullableDoubleAdapter.toJson(writer, value.maxChargesAmount)
        // Closes the object opened above. Every name written in between must have been followed by
        // exactly one value for the writer to accept this.
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the target type instead of the default object identity string.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(OfferParams)"
    }
}
