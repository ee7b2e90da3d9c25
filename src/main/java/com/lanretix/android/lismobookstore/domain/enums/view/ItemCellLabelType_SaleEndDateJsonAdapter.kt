/*
 * Maps ItemCellLabelType.SaleEndDate to a JSON object holding an integer "resId" and a string
 * "endDate", using separate Int and String adapters from Moshi. fromJson accepts the two members
 * in any order and skips unknown names, then requires both before constructing the value. toJson
 * writes "resId" first and "endDate" second.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellLabelType_SaleEndDateJsonAdapter(moshi: Moshi) :
    JsonAdapter<ItemCellLabelType.SaleEndDate>() {
  private val options: JsonReader.Options = JsonReader.Options.of("resId", "endDate")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "resId")

  /**
   * The endDate string is kept exactly as read, and this adapter does no date parsing or format
   * check on it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "endDate")

  override fun fromJson(reader: JsonReader): ItemCellLabelType.SaleEndDate {
    reader.beginObject()
    var resId: Int? = null
    var endDate: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> resId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resId", "resId",
            reader)
        // A JSON null for "endDate" fails at once with unexpectedNull, while an absent "endDate"
        // fails only after endObject, with missingProperty.
        1 -> endDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endDate",
            "endDate", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ItemCellLabelType.SaleEndDate(
        resId = resId ?: throw Util.missingProperty("resId", "resId", reader),
        endDate = endDate ?: throw Util.missingProperty("endDate", "endDate", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ItemCellLabelType.SaleEndDate?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("resId")
    intAdapter.toJson(writer, value.resId)
    writer.name("endDate")
    stringAdapter.toJson(writer, value.endDate)
    writer.endObject()
  }

  override fun toString(): String = buildString(51) {
    append("GeneratedJsonAdapter(").append("ItemCellLabelType.SaleEndDate").append(')')
  }
}
