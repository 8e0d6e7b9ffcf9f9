/*
 * Converts Cases to and from a JSON object with the keys contactId, caseId and caseNumber, using
 * Moshi's streaming reader and writer. fromJson fills three locals by matching names against
 * options, skips unknown keys along with their values, and builds Cases only after the closing
 * brace. toJson writes the same three keys in the same order. A missing key leaves its field null.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Fichier généré !
 */
class CasesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Cases>() {
    /**
     * The order fixes the indices used in fromJson: contactId is 0, caseId is 1 and caseNumber is
     * 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contactId", "caseId",
            "caseNumber")

    /**
     * One adapter is shared by all three fields, since each is a nullable string.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "contactId")

    override fun fromJson(reader: JsonReader): Cases {
        var contactId: String? = null
        var caseId: String? = null
        var caseNumber: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> contactId = nullableStringAdapter.fromJson(reader)
                1 -> caseId = nullableStringAdapter.fromJson(reader)
                2 -> caseNumber = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Nom ignoré car il ne correspond pas à celui d'une colonne
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consuming the closing brace leaves the reader on whatever follows this object.
        reader.endObject()
        return Cases(
                contactId = contactId,
                caseId = caseId,
                caseNumber = caseNumber
        )
    }

    /**
     * Throws on a null Cases, so a nullSafe() wrapper is needed to write JSON null.
     */
    override fun toJson(writer: JsonWriter, value: Cases?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contactId")
        nullableStringAdapter.toJson(writer, value.contactId)
        writer.name("caseId")
        nullableStringAdapter.toJson(writer, value.caseId)
        writer.name("caseNumber")
        nullableStringAdapter.toJson(writer, value.caseNumber)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Cases)"
}
