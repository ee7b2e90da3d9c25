/*
 * Converts ItemCellElement.Selected to and from a JSON object that holds a single boolean under
 * "isSelected", using a Boolean adapter taken from Moshi. fromJson skips every other key and
 * requires this one, and toJson writes only this key.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellElement_SelectedJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ItemCellElement.Selected>() {
  /**
   * selectName returns 0 for this name and -1 for any other name, and the when in fromJson
   * branches on exactly those two results.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("isSelected")

  private val isSelectedAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "isSelected")

  /**
   * 46 equals the length of the built text: 21 prefix characters, 24 for the class name and one
   * parenthesis.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ItemCellElement.Selected").append(')')
  }

  override fun fromJson(reader: JsonReader): ItemCellElement.Selected {
    var isSelected: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws here; if the key repeats, the last value wins.
          isSelected = isSelectedAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSelected",
              "isSelected", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key throws only after the whole object has been consumed, so no default value is
    // ever substituted.
    return ItemCellElement.Selected(
      isSelected = isSelected ?: throw Util.missingProperty("isSelected", "isSelected", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ItemCellElement.Selected?) {
    // Refuses null instead of writing JSON null; nullSafe() wraps the adapter for that case.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("isSelected")
    isSelectedAdapter.toJson(writer, value_.isSelected)
    writer.endObject()
  }
}
