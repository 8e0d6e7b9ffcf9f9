/*
 * Converts OffersListResult to and from JSON with Moshi, requiring both nextOffset and records.
 * Reading fills two nullable locals by key. It rejects a null result from either value adapter as
 * soon as the value is read, and a missing key once the object closes. Writing emits both keys in
 * fixed order.
 */
package com.ralmeren.android.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class OffersListResultJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OffersListResult>() {
  /**
   * Index 0 is nextOffset and 1 is records, matching the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("nextOffset", "records")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "nextOffset")

  /**
   * Each element is delegated to whatever adapter Moshi provides for Offer. The list type is built
   * at runtime because generic arguments are erased.
   */
  private val listOfOfferAdapter: JsonAdapter<List<Offer>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Offer::class.java),
      emptySet(), "records")

  /**
   * {"nextOffset": 20, "records": []} yields OffersListResult(20, emptyList()). Dropping
   * nextOffset throws JsonDataException naming it. A repeated key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): OffersListResult {
    var nextOffset: Int? = null
    var records: List<Offer>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> nextOffset = this.intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'nextOffset' was null at ${reader.path}")
        1 -> records = this.listOfOfferAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'records' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Presence is checked only after the whole object is consumed. If both keys are missing, only
    // nextOffset is reported, since it is checked first.
    return OffersListResult(
        nextOffset = nextOffset ?: throw JsonDataException("Required property 'nextOffset' missing at ${reader.path}"),
        records = records ?: throw JsonDataException("Required property 'records' missing at ${reader.path}")
    )
  }

  /**
   * Writes nextOffset then records. A null OffersListResult must go through nullSafe instead.
   */
  override fun toJson(writer: JsonWriter, value: OffersListResult?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nextOffset")
    this.intAdapter.toJson(writer, value.nextOffset)
    writer.name("records")
    this.listOfOfferAdapter.toJson(writer, value.records)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(OffersListResult)"
}
