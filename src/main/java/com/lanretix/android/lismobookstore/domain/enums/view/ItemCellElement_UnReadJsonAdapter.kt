/*
 * Converts ItemCellElement.UnRead to and from a JSON object containing one boolean under
 * "isUnRead", with the Boolean adapter taken from Moshi. fromJson skips unknown keys but requires
 * this one to be present and non-null, and toJson writes only this key.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellElement_UnReadJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ItemCellElement.UnRead>() {
  /**
   * selectName maps this name to 0 and every other name to -1, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("isUnRead")

  private val isUnReadAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "isUnRead")

  /**
   * 44 is the exact length: 21 prefix characters, 22 for the class name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("ItemCellElement.UnRead").append(')')
  }

  override fun fromJson(reader: JsonReader): ItemCellElement.UnRead {
    var isUnRead: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // JSON null throws here; a duplicated key leaves the last value.
          isUnRead = isUnReadAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isUnRead",
              "isUnRead", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name keeps the reader aligned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key fails after the object is fully read, since there is no fallback value.
    return ItemCellElement.UnRead(
      isUnRead = isUnRead ?: throw Util.missingProperty("isUnRead", "isUnRead", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ItemCellElement.UnRead?) {
    // Null input throws; nullSafe() is required to write JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("isUnRead")
    isUnReadAdapter.toJson(writer, value_.isUnRead)
    writer.endObject()
  }
}
