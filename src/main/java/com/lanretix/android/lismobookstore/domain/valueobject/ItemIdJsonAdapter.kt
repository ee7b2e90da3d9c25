/*
 * Converts ItemId to and from a JSON object whose single value field is a number, for example
 * {"value":42} to ItemId(42).
 */
package com.lanretix.android.lismobookstore.domain.valueobject

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemIdJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ItemId>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  /**
   * Uses Moshi's primitive long adapter, so value must read as a whole number that fits in a Long.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "value")

  @Suppress("ComplexMethod", "NestedBlockDepth")
  public override fun fromJson(reader: JsonReader): ItemId {
    var value_: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for value is rejected, because ItemId holds a non-null Long.
        0 -> value_ = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their values are consumed and ignored, so extra fields do not break
          // reading.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing value key fails only after the object has been closed.
    return ItemId(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ItemId?) {
    // Null input is refused; nullable writes need the adapter wrapped with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    longAdapter.toJson(writer, value_.`value`)
    writer.endObject()
  }

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("ItemId").append(')')
    }
}
