/*
 * Converts ItemCellLabelType.Price to and from a JSON object whose only required member is the
 * integer "price", using an Int adapter taken from the given Moshi instance. fromJson reads names
 * until the object closes and builds the value only after endObject, so an absent member is
 * reported once the whole object has been consumed; toJson writes the same one-member shape back.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellLabelType_PriceJsonAdapter(moshi: Moshi) : JsonAdapter<ItemCellLabelType.Price>() {
  private val options: JsonReader.Options = JsonReader.Options.of("price")

  private val priceAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "price")

  override fun fromJson(reader: JsonReader): ItemCellLabelType.Price {
    reader.beginObject()
    var price: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Index 0 is the position of "price" in options. An explicit JSON null fails here, and a
        // repeated "price" simply overwrites the earlier value.
        0 -> price = priceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ItemCellLabelType.Price(
        price = price ?: throw Util.missingProperty("price", "price", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ItemCellLabelType.Price?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("price")
    priceAdapter.toJson(writer, value.price)
    writer.endObject()
  }

  override fun toString(): String = buildString(45) {
    append("GeneratedJsonAdapter(").append("ItemCellLabelType.Price").append(')')
  }
}
