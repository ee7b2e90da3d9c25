/*
 * Converts ItemCellElement.Ranking to and from a JSON object whose single key, "value", holds an
 * Int handled by the integer adapter from the given Moshi instance. fromJson skips unknown keys
 * and requires "value"; a missing key or an explicit null raises an error.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement.Ranking
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellElement_RankingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Ranking>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val integerAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "value")


  override fun fromJson(reader: JsonReader): Ranking {
    var value_: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
          0 -> {
            // A JSON null fails immediately, and a duplicate key keeps the last number read.
            value_ = integerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
                reader)
          }
      }
    }
    reader.endObject()
    // No default exists, so a null after the loop means the key was absent.
    return Ranking(
        value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Ranking?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    integerAdapter.toJson(writer, value_.value)
    writer.endObject()
  }

  /**
   * 45 is the exact output length: 21 prefix characters, 23 for the type name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("ItemCellElement.Ranking").append(')')
  }
}
