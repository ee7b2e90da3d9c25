/*
 * Moshi adapter that reads and writes BookDialogFragment.DialogParam.IntParam as a JSON object
 * with one int field, "value". fromJson matches each name against the options list, skips unknown
 * names, and throws if "value" is JSON null or absent. toJson writes the single field and rejects
 * a null instance, so callers must wrap the adapter with nullSafe() to allow null.
 */
package com.lanretix.android.lismobookstore.scene.component

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BookDialogFragment_DialogParam_IntParamJsonAdapter(moshi: Moshi) : JsonAdapter<BookDialogFragment.DialogParam.IntParam>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val valueAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "value")

  override fun fromJson(reader: JsonReader): BookDialogFragment.DialogParam.IntParam {
    var value__: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives 0 for "value" and -1 for any other name; if "value" appears twice, the
      // last one wins.
      when (reader.selectName(options)) {
        0 -> value__ = valueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
            "value", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object without "value" fails here with a JsonDataException naming the missing property.
    return BookDialogFragment.DialogParam.IntParam(
        value = value__ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: BookDialogFragment.DialogParam.IntParam?) {
    if (value == null) {
      // A null instance is refused here instead of being written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    valueAdapter.toJson(writer, value.value)
    writer.endObject()
  }

  /**
   * Builds the label "GeneratedJsonAdapter(BookDialogFragment.DialogParam.IntParam)"; 61 is only
   * the initial buffer capacity.
   */
  override fun toString(): String = buildString(61) {
      append("GeneratedJsonAdapter(").append("BookDialogFragment.DialogParam.IntParam").append(')')
    }
}
