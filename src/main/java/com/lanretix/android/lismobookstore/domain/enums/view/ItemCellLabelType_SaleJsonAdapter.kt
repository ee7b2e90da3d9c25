/*
 * Reads and writes ItemCellLabelType.Sale as a JSON object whose one required member is the
 * integer "resId". fromJson loops over the object's names, keeps the last "resId" it sees, skips
 * every other name, and fails if "resId" never appeared. toJson writes {"resId": n} and throws on
 * a null value.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellLabelType_SaleJsonAdapter(moshi: Moshi) : JsonAdapter<ItemCellLabelType.Sale>() {
  private val options: JsonReader.Options = JsonReader.Options.of("resId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "resId")

  override fun fromJson(reader: JsonReader): ItemCellLabelType.Sale {
    reader.beginObject()
    var resId: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Example: {"resId": 7, "x": true} reads 7 in this branch and drops "x" in the -1 branch,
        // which gives Sale(resId = 7).
        0 -> resId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resId", "resId",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ItemCellLabelType.Sale(
        resId = resId ?: throw Util.missingProperty("resId", "resId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ItemCellLabelType.Sale?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("resId")
    intAdapter.toJson(writer, value.resId)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
    append("GeneratedJsonAdapter(").append("ItemCellLabelType.Sale").append(')')
  }
}
