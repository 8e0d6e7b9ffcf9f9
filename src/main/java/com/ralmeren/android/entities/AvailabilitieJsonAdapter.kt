/*
 * Converts Availabilitie to and from a flat JSON object of 32 nullable string fields: channel,
 * type, phone and cost, then a morning and an afternoon start and end for each day from Monday to
 * Sunday. fromJson reads the object in one pass, matches each key against options by index into a
 * local, skips unknown keys, and builds the object after the closing brace. toJson writes all 32
 * keys back in the same order as options. Both directions share one String adapter taken from the
 * Moshi instance at construction.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Fichier généré !
 */
class AvailabilitieJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Availabilitie>() {
    /**
     * selectName returns a name's index in this list, and the when in fromJson relies on that
     * index: "cost" is index 3 and "sundayEndHoursPm" is 31. Inserting or reordering a name shifts
     * every later branch. Each day takes four consecutive slots starting at index 4, so Monday
     * starts at 4 and Sunday at 4 + 6×4 = 28.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("channel", "type", "phone", "cost",
            "mondayStartHoursAm", "mondayEndHoursAm", "mondayStartHoursPm", "mondayEndHoursPm",
            "tuesdayStartHoursAm", "tuesdayEndHoursAm", "tuesdayStartHoursPm", "tuesdayEndHoursPm",
            "wednesdayStartHoursAm", "wednesdayEndHoursAm", "wednesdayStartHoursPm", "wednesdayEndHoursPm",
            "thursdayStartHoursAm", "thursdayEndHoursAm", "thursdayStartHoursPm", "thursdayEndHoursPm",
            "fridayStartHoursAm", "fridayEndHoursAm", "fridayStartHoursPm", "fridayEndHoursPm", "saturdayStartHoursAm",
            "saturdayEndHoursAm", "saturdayStartHoursPm", "saturdayEndHoursPm", "sundayStartHoursAm", "sundayEndHoursAm",
            "sundayStartHoursPm", "sundayEndHoursPm")

    /**
     * One adapter serves every field, since all are nullable. The field name passed here only
     * labels error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "channel")

    /**
     * Every field starts null, so a key absent from the object leaves its field null. If a key
     * appears twice, the last value read wins.
     */
    override fun fromJson(reader: JsonReader): Availabilitie {
        // The values are held in locals so that the constructor is called only once, after the
        // whole JSON object has been read.
        var channel: String? = null
        var type: String? = null
        var phone: String? = null
        var cost: String? = null
        var mondayStartHoursAm: String? = null
        var mondayEndHoursAm: String? = null
        var mondayStartHoursPm: String? = null
        var mondayEndHoursPm: String? = null
        var tuesdayStartHoursAm: String? = null
        var tuesdayEndHoursAm: String? = null
        var tuesdayStartHoursPm: String? = null
        var tuesdayEndHoursPm: String? = null
        var wednesdayStartHoursAm: String? = null
        var wednesdayEndHoursAm: String? = null
        var wednesdayStartHoursPm: String? = null
        var wednesdayEndHoursPm: String? = null
        var thursdayStartHoursAm: String? = null
        var thursdayEndHoursAm: String? = null
        var thursdayStartHoursPm: String? = null
        var thursdayEndHoursPm: String? = null
        var fridayStartHoursAm: String? = null
        var fridayEndHoursAm: String? = null
        var fridayStartHoursPm: String? = null
        var fridayEndHoursPm: String? = null
        var saturdayStartHoursAm: String? = null
        var saturdayEndHoursAm: String? = null
        var saturdayStartHoursPm: String? = null
        var saturdayEndHoursPm: String? = null
        var sundayStartHoursAm: String? = null
        var sundayEndHoursAm: String? = null
        var sundayStartHoursPm: String? = null
        var sundayEndHoursPm: String? = null

        // beginObject throws a JsonDataException if the next token is not an object, so a JSON
        // array or null here fails before any field is read.
        reader.beginObject()
        // hasNext turns false at this object's closing brace. Each nested value is consumed by the
        // branch for its key, so this loop only ever sees this object's own names.
        while (reader.hasNext()) {
            // selectName consumes the name only when it matches. On -1 the name is still pending,
            // which is why that branch calls skipName before skipValue.
            when (reader.selectName(options)) {
                // Each branch must read exactly one value, so that the reader lands on the next
                // name or on the closing brace.
                0 -> channel = nullableStringAdapter.fromJson(reader)
                1 -> type = nullableStringAdapter.fromJson(reader)
                2 -> phone = nullableStringAdapter.fromJson(reader)
                3 -> cost = nullableStringAdapter.fromJson(reader)
                // Monday's four slots hold the morning start and end, then the afternoon start and
                // end; the same pattern repeats through Sunday at 28 to 31.
                4 -> mondayStartHoursAm = nullableStringAdapter.fromJson(reader)
                5 -> mondayEndHoursAm = nullableStringAdapter.fromJson(reader)
                6 -> mondayStartHoursPm = nullableStringAdapter.fromJson(reader)
                7 -> mondayEndHoursPm = nullableStringAdapter.fromJson(reader)
                8 -> tuesdayStartHoursAm = nullableStringAdapter.fromJson(reader)
                9 -> tuesdayEndHoursAm = nullableStringAdapter.fromJson(reader)
                10 -> tuesdayStartHoursPm = nullableStringAdapter.fromJson(reader)
                11 -> tuesdayEndHoursPm = nullableStringAdapter.fromJson(reader)
                12 -> wednesdayStartHoursAm = nullableStringAdapter.fromJson(reader)
                13 -> wednesdayEndHoursAm = nullableStringAdapter.fromJson(reader)
                14 -> wednesdayStartHoursPm = nullableStringAdapter.fromJson(reader)
                15 -> wednesdayEndHoursPm = nullableStringAdapter.fromJson(reader)
                16 -> thursdayStartHoursAm = nullableStringAdapter.fromJson(reader)
                17 -> thursdayEndHoursAm = nullableStringAdapter.fromJson(reader)
                18 -> thursdayStartHoursPm = nullableStringAdapter.fromJson(reader)
                19 -> thursdayEndHoursPm = nullableStringAdapter.fromJson(reader)
                20 -> fridayStartHoursAm = nullableStringAdapter.fromJson(reader)
                21 -> fridayEndHoursAm = nullableStringAdapter.fromJson(reader)
                22 -> fridayStartHoursPm = nullableStringAdapter.fromJson(reader)
                23 -> fridayEndHoursPm = nullableStringAdapter.fromJson(reader)
                24 -> saturdayStartHoursAm = nullableStringAdapter.fromJson(reader)
                25 -> saturdayEndHoursAm = nullableStringAdapter.fromJson(reader)
                26 -> saturdayStartHoursPm = nullableStringAdapter.fromJson(reader)
                27 -> saturdayEndHoursPm = nullableStringAdapter.fromJson(reader)
                28 -> sundayStartHoursAm = nullableStringAdapter.fromJson(reader)
                29 -> sundayEndHoursAm = nullableStringAdapter.fromJson(reader)
                30 -> sundayStartHoursPm = nullableStringAdapter.fromJson(reader)
                // The last index, 31, matches the last of the 32 option names. The when has no
                // other branch, because selectName returns either -1 or a valid index.
                31 -> sundayEndHoursPm = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Nom ignoré car il ne correspond pas à celui d'une colonne
                    reader.skipName()
                    // skipValue discards the whole value, including any nested object or array, so
                    // an unknown key with structured content does not upset the loop.
                    reader.skipValue()
                }
            }
        }
        // endObject consumes the closing brace, which leaves the reader positioned after this
        // object, for example on the next element when availabilities arrive in an array.
        reader.endObject()
        // Any of the 32 fields may be absent.
        return Availabilitie(
                channel = channel,
                type = type,
                phone = phone,
                cost = cost,
                mondayStartHoursAm = mondayStartHoursAm,
                mondayEndHoursAm = mondayEndHoursAm,
                mondayStartHoursPm = mondayStartHoursPm,
                mondayEndHoursPm = mondayEndHoursPm,
                tuesdayStartHoursAm = tuesdayStartHoursAm,
                tuesdayEndHoursAm = tuesdayEndHoursAm,
                tuesdayStartHoursPm = tuesdayStartHoursPm,
                tuesdayEndHoursPm = tuesdayEndHoursPm,
                wednesdayStartHoursAm = wednesdayStartHoursAm,
                wednesdayEndHoursAm = wednesdayEndHoursAm,
                wednesdayStartHoursPm = wednesdayStartHoursPm,
                wednesdayEndHoursPm = wednesdayEndHoursPm,
                thursdayStartHoursAm = thursdayStartHoursAm,
                thursdayEndHoursAm = thursdayEndHoursAm,
                thursdayStartHoursPm = thursdayStartHoursPm,
                thursdayEndHoursPm = thursdayEndHoursPm,
                fridayStartHoursAm = fridayStartHoursAm,
                fridayEndHoursAm = fridayEndHoursAm,
                fridayStartHoursPm = fridayStartHoursPm,
                fridayEndHoursPm = fridayEndHoursPm,
                saturdayStartHoursAm = saturdayStartHoursAm,
                saturdayEndHoursAm = saturdayEndHoursAm,
                saturdayStartHoursPm = saturdayStartHoursPm,
                saturdayEndHoursPm = saturdayEndHoursPm,
                sundayStartHoursAm = sundayStartHoursAm,
                sundayEndHoursAm = sundayEndHoursAm,
                sundayStartHoursPm = sundayStartHoursPm,
                sundayEndHoursPm = sundayEndHoursPm
        )
    }

    /**
     * Writes a non-null Availabilitie as one object. Wrapping this adapter with nullSafe() is what
     * lets a null value be written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: Availabilitie?) {
        // A null value throws NullPointerException here instead of producing any output.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All 32 names are written in options order. A field holding null reaches the writer as a
        // null value, and the writer either emits it or drops it together with its name, according
        // to its serializeNulls setting.
        writer.beginObject()
        // Each written name must match its options entry exactly. Otherwise fromJson would send
        // that key to the skip branch, and the field would come back null on a round trip.
        writer.name("channel")
        nullableStringAdapter.toJson(writer, value.channel)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value.phone)
        writer.name("cost")
        nullableStringAdapter.toJson(writer, value.cost)
        // The day fields follow the same four-per-day order as in fromJson, from Monday through
        // Sunday.
        writer.name("mondayStartHoursAm")
        nullableStringAdapter.toJson(writer, value.mondayStartHoursAm)
        writer.name("mondayEndHoursAm")
        nullableStringAdapter.toJson(writer, value.mondayEndHoursAm)
        writer.name("mondayStartHoursPm")
        nullableStringAdapter.toJson(writer, value.mondayStartHoursPm)
        writer.name("mondayEndHoursPm")
        nullableStringAdapter.toJson(writer, value.mondayEndHoursPm)
        writer.name("tuesdayStartHoursAm")
        nullableStringAdapter.toJson(writer, value.tuesdayStartHoursAm)
        writer.name("tuesdayEndHoursAm")
        nullableStringAdapter.toJson(writer, value.tuesdayEndHoursAm)
        writer.name("tuesdayStartHoursPm")
        nullableStringAdapter.toJson(writer, value.tuesdayStartHoursPm)
        writer.name("tuesdayEndHoursPm")
        nullableStringAdapter.toJson(writer, value.tuesdayEndHoursPm)
        writer.name("wednesdayStartHoursAm")
        nullableStringAdapter.toJson(writer, value.wednesdayStartHoursAm)
        writer.name("wednesdayEndHoursAm")
        nullableStringAdapter.toJson(writer, value.wednesdayEndHoursAm)
        writer.name("wednesdayStartHoursPm")
        nullableStringAdapter.toJson(writer, value.wednesdayStartHoursPm)
        writer.name("wednesdayEndHoursPm")
        nullableStringAdapter.toJson(writer, value.wednesdayEndHoursPm)
        writer.name("thursdayStartHoursAm")
        nullableStringAdapter.toJson(writer, value.thursdayStartHoursAm)
        writer.name("thursdayEndHoursAm")
        nullableStringAdapter.toJson(writer, value.thursdayEndHoursAm)
        writer.name("thursdayStartHoursPm")
        nullableStringAdapter.toJson(writer, value.thursdayStartHoursPm)
        writer.name("thursdayEndHoursPm")
        nullableStringAdapter.toJson(writer, value.thursdayEndHoursPm)
        writer.name("fridayStartHoursAm")
        nullableStringAdapter.toJson(writer, value.fridayStartHoursAm)
        writer.name("fridayEndHoursAm")
        nullableStringAdapter.toJson(writer, value.fridayEndHoursAm)
        writer.name("fridayStartHoursPm")
        nullableStringAdapter.toJson(writer, value.fridayStartHoursPm)
        writer.name("fridayEndHoursPm")
        nullableStringAdapter.toJson(writer, value.fridayEndHoursPm)
        writer.name("saturdayStartHoursAm")
        nullableStringAdapter.toJson(writer, value.saturdayStartHoursAm)
        writer.name("saturdayEndHoursAm")
        nullableStringAdapter.toJson(writer, value.saturdayEndHoursAm)
        writer.name("saturdayStartHoursPm")
        nullableStringAdapter.toJson(writer, value.saturdayStartHoursPm)
        writer.name("saturdayEndHoursPm")
        nullableStringAdapter.toJson(writer, value.saturdayEndHoursPm)
        writer.name("sundayStartHoursAm")
        nullableStringAdapter.toJson(writer, value.sundayStartHoursAm)
        writer.name("sundayEndHoursAm")
        nullableStringAdapter.toJson(writer, value.sundayEndHoursAm)
        writer.name("sundayStartHoursPm")
        nullableStringAdapter.toJson(writer, value.sundayStartHoursPm)
        writer.name("sundayEndHoursPm")
        nullableStringAdapter.toJson(writer, value.sundayEndHoursPm)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the target type, which is shown when the adapter is printed or
     * logged.
     */
    override fun toString(): String = "GeneratedJsonAdapter(Availabilitie)"
}
