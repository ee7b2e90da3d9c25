/*
 * Converts ItemCellButtonType.Heart to and from a JSON object holding one boolean, "isWish".
 * fromJson scans the object's names for that key and builds the value, and toJson writes it back
 * under the same name.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi [JsonAdapter] for [ItemCellButtonType.Heart].
 */
class ItemCellButtonType_HeartJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ItemCellButtonType.Heart>() {
  /* Denotes the selection options for {@link JsonReader}. */
  private val options: JsonReader.Options = JsonReader.Options.of("isWish")

  /* {@code isWish} value adapter. */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(
    Boolean::class.javaPrimitiveType, emptySet(), "isWish",
  )

  override fun fromJson(reader: JsonReader): ItemCellButtonType.Heart {
    var isWish: Boolean? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "isWish" (its index in options) and -1 for any other name.
      when (reader.selectName(options)) {
        0 -> isWish = booleanAdapter.fromJson(reader)
                      ?: throw Util.unexpectedNull("isWish", "isWish", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // If "isWish" appears twice, the last value read wins.
    reader.endObject()
    // The field is required: an explicit null already threw above, and a missing key throws here,
    // after the whole object is consumed.
    return ItemCellButtonType.Heart(isWish ?: throw Util.missingProperty("isWish", "isWish", reader))
  }

  override fun toJson(writer: JsonWriter, value: ItemCellButtonType.Heart?) {
    if (value == null) {
      // Callers that need to write null must wrap this adapter with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("isWish")
    booleanAdapter.toJson(writer, value.isWish)
    writer.endObject()
  }

  /**
   * The capacity of 46 is 21 + 24 + 1, the lengths of the three appended parts.
   */
  override fun toString(): String = buildString(capacity = 46) {
    append("GeneratedJsonAdapter(")
    append("ItemCellButtonType.Heart")
    append(')')
  }
}
