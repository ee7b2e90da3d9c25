/*
 * Converts ItemCellElement.PageCount to and from a JSON object whose only key, "value", holds an
 * ItemCellReadPage, which is read and written through the adapter Moshi supplies for that type.
 * fromJson ignores unknown keys and requires "value" to be present and non-null.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement.PageCount
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellElement_PageCountJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PageCount>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  /**
   * Although the field is named pageAdapter, it serves the JSON key "value".
   */
  private val pageAdapter: JsonAdapter<ItemCellReadPage> =
      moshi.adapter(ItemCellReadPage::class.java, emptySet(), "value")


  override fun fromJson(reader: JsonReader): PageCount {
    var value_: ItemCellReadPage? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
          0 -> {
            // An explicit null fails here; a repeated key overwrites the earlier value.
            value_ = pageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
                reader)
          }
      }
    }
    reader.endObject()
    // A null left after the loop means the key was missing, which throws because there is no
    // default.
    return PageCount(
        value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PageCount?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    pageAdapter.toJson(writer, value_.value)
    writer.endObject()
  }

  /**
   * 47 matches the output length: 21 prefix characters, 25 for the type name and one parenthesis.
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ItemCellElement.PageCount").append(')')
  }
}
