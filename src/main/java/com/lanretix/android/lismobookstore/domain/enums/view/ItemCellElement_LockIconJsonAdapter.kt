/*
 * Converts ItemCellElement.LockIcon to and from a JSON object with the single boolean key
 * "isLocked", delegating the value to the boolean adapter from the given Moshi instance. fromJson
 * skips unknown keys and requires isLocked: a missing key or an explicit null raises an error.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement.LockIcon
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellElement_LockIconJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LockIcon>() {
  private val options: JsonReader.Options = JsonReader.Options.of("isLocked")

  private val isLockedAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "isLocked")


  override fun fromJson(reader: JsonReader): LockIcon {
    var isLocked: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
          0 -> {
            // A repeated "isLocked" key leaves the last value read.
            isLocked = isLockedAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLocked",
                "isLocked", reader)
          }
      }
    }
    reader.endObject()
    // isLocked has no default, so null here means the key never appeared.
    return LockIcon(
        isLocked ?: throw Util.missingProperty("isLocked", "isLocked", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LockIcon?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("isLocked")
    isLockedAdapter.toJson(writer, value_.isLocked)
    writer.endObject()
  }

  /**
   * 46 is the exact length of the result: 21 prefix characters, 24 for the type name and the
   * parenthesis.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ItemCellElement.LockIcon").append(')')
  }
}
