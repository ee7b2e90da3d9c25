/*
 * Reads and writes ItemCellReadPage.PageCount as a JSON object with required integer members
 * "total" and "read", and one Int adapter from Moshi serves both. Members may come in any order
 * and unknown names are skipped. Both members must be present and non-null, and no relation
 * between total and read is checked.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellReadPage_PageCountJsonAdapter(moshi: Moshi) :
    JsonAdapter<ItemCellReadPage.PageCount>() {
  private val options: JsonReader.Options = JsonReader.Options.of("total", "read")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "total")

  override fun fromJson(reader: JsonReader): ItemCellReadPage.PageCount {
    reader.beginObject()
    var total: Int? = null
    var read: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
            reader)
        // A repeated "read" overwrites the earlier one, so {"read": 1, "read": 2} keeps 2.
        1 -> read = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ItemCellReadPage.PageCount(
        total = total ?: throw Util.missingProperty("total", "total", reader),
        read = read ?: throw Util.missingProperty("read", "read", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ItemCellReadPage.PageCount?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The output order is always "total" then "read", whatever order the input used.
    writer.beginObject()
    writer.name("total")
    intAdapter.toJson(writer, value.total)
    writer.name("read")
    intAdapter.toJson(writer, value.read)
    writer.endObject()
  }

  override fun toString(): String = buildString(48) {
    append("GeneratedJsonAdapter(").append("ItemCellReadPage.PageCount").append(')')
  }
}
