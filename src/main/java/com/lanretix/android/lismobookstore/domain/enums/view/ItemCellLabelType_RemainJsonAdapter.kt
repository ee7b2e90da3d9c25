/*
 * Reads and writes ItemCellLabelType.Remain as a JSON object with integer members "resId" and
 * "remain", and one Int adapter from Moshi serves both. Names are matched by their position in
 * options and unknown members are skipped. The object is built only after the closing brace, so
 * each required member is checked at the end, and toJson always emits both members in the same
 * order.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellLabelType_RemainJsonAdapter(moshi: Moshi) : JsonAdapter<ItemCellLabelType.Remain>() {
  private val options: JsonReader.Options = JsonReader.Options.of("resId", "remain")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "resId")

  override fun fromJson(reader: JsonReader): ItemCellLabelType.Remain {
    reader.beginObject()
    var resId: Int? = null
    var remain: Int? = null
    while (reader.hasNext()) {
      // selectName returns the index into options, so branch 0 is "resId" and branch 1 is
      // "remain"; reordering the names in options would swap which field each branch fills.
      when (reader.selectName(options)) {
        0 -> resId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resId", "resId",
            reader)
        1 -> remain = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remain", "remain",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"remain": 3} reaches this point with resId still null, so missingProperty is
    // thrown for "resId".
    return ItemCellLabelType.Remain(
        resId = resId ?: throw Util.missingProperty("resId", "resId", reader),
        remain = remain ?: throw Util.missingProperty("remain", "remain", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ItemCellLabelType.Remain?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("resId")
    intAdapter.toJson(writer, value.resId)
    writer.name("remain")
    intAdapter.toJson(writer, value.remain)
    writer.endObject()
  }

  override fun toString(): String = buildString(46) {
    append("GeneratedJsonAdapter(").append("ItemCellLabelType.Remain").append(')')
  }
}
