/*
 * Converts CasesParams to and from a JSON object by hand. Reading matches each key against a fixed
 * name table and decodes every field with one shared nullable-string adapter. It skips unknown
 * keys and builds the result by copying a default instance. Writing passes all nine keys to the
 * writer in a fixed order. The only state is the two fields set up in the constructor.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CasesParamsJsonAdapter(moshi: Moshi) : JsonAdapter<CasesParams>() {
    /**
     * Index order here must match the when branches in fromJson: selectName returns 0 for
     * firstName through 8 for companyName, and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("firstName", "lastName",
            "phoneMobile", "email",
            "city", "contactMode",
            "contactPurpose", "description",
            "companyName")

    /**
     * One nullable-string adapter serves every field, for both reading and writing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
            String::class.java, emptySet(), "firstName")

    override fun fromJson(reader: JsonReader): CasesParams {
        reader.beginObject()

        var firstName: String? = null
        // Each Set flag records that the key appeared, even with a JSON null, so an explicit null
        // can be told apart from a missing key.
        var firstNameSet = false
        var lastName: String? = null
        var lastNameSet = false
        var phoneMobile: String? = null
        var phoneMobileSet = false
        var email: String? = null
        var emailSet = false
        var city: String? = null
        var citySet = false
        var contactMode: String? = null
        var contactModeSet = false
        var contactPurpose: String? = null
        var contactPurposeSet = false
        var description: String? = null
        var descriptionSet = false
        var companyName: String? = null
        var companyNameSet = false

        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    firstName = nullableStringAdapter.fromJson(reader)
                    firstNameSet = true
                }
                1 -> {
                    lastName = nullableStringAdapter.fromJson(reader)
                    lastNameSet = true
                }
                2 -> {
                    phoneMobile = nullableStringAdapter.fromJson(reader)
                    phoneMobileSet = true
                }
                3 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    emailSet = true
                }
                4 -> {
                    city = nullableStringAdapter.fromJson(reader)
                    citySet = true
                }
                5 -> {
                    contactMode = nullableStringAdapter.fromJson(reader)
                    contactModeSet = true
                }
                6 -> {
                    contactPurpose = nullableStringAdapter.fromJson(reader)
                    contactPurposeSet = true
                }
                7 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    descriptionSet = true
                }
                8 -> {
                    companyName = nullableStringAdapter.fromJson(reader)
                    companyNameSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped so the reader lands on the next
                    // key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val result = CasesParams()
        // Keys absent from the input keep the defaults of a fresh CasesParams, which are all null;
        // for example {"city":"X"} yields city X and eight null fields.
        return result.copy(
            firstName = if (firstNameSet) firstName else result.firstName,
            lastName = if (lastNameSet) lastName else result.lastName,
            phoneMobile = if (phoneMobileSet) phoneMobile else result.phoneMobile,
            email = if (emailSet) email else result.email,
            city = if (citySet) city else result.city,
            contactMode = if (contactModeSet) contactMode else result.contactMode,
            contactPurpose = if (contactPurposeSet) contactPurpose else result.contactPurpose,
            description = if (descriptionSet) description else result.description,
            companyName = if (companyNameSet) companyName else result.companyName
        )
    }

    override fun toJson(writer: JsonWriter, value: CasesParams?) {
        // A null CasesParams is rejected rather than written as JSON null.
        if (value == null) {
            throw NullPointerException(
                    "value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every field's name is passed to the writer, including fields whose value is null.
        writer.beginObject()
        writer.name("firstName")
        nullableStringAdapter.toJson(writer, value.firstName)

        writer.name("lastName")
        nullableStringAdapter.toJson(writer, value.lastName)

        writer.name("phoneMobile")
        nullableStringAdapter.toJson(writer, value.phoneMobile)

        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)

        writer.name("city")
        nullableStringAdapter.toJson(writer, value.city)

        writer.name("contactMode")
        nullableStringAdapter.toJson(writer, value.contactMode)

        writer.name("contactPurpose")
        nullableStringAdapter.toJson(writer, value.contactPurpose)

        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)

        writer.name("companyName")
        nullableStringAdapter.toJson(writer, value.companyName)

        writer.endObject()
    }

    /**
     * Fixed label naming the adapted type, shown when the adapter is printed.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "CasesParams" + ")"
    }
}
