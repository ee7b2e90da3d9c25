/*
 * Converts ItemCellElement.TimelineDetail to and from a JSON object with one string under "value",
 * using a String adapter obtained from Moshi. fromJson ignores any other key but fails if "value"
 * is absent or null, and toJson writes just that key.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellElement_TimelineDetailJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ItemCellElement.TimelineDetail>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val valueAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "value")

  /**
   * 52 is the exact text length: 21 prefix characters, 30 for the class name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("ItemCellElement.TimelineDetail").append(')')
  }

  override fun fromJson(reader: JsonReader): ItemCellElement.TimelineDetail {
    var value__: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for "value" throws immediately; a duplicate key overwrites the
          // earlier string.
          value__ = valueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both skips are needed; skipping only the name would leave the unknown value as the
          // reader's next token.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key is reported here, after endObject, which names both the property and its JSON
    // key.
    return ItemCellElement.TimelineDetail(
      value = value__ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ItemCellElement.TimelineDetail?) {
    // Null input throws instead of producing JSON null; wrap the adapter with nullSafe() to allow
    // it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    valueAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
