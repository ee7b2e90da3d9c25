/*
 * Moshi adapter that reads and writes BookDialogFragment.DialogParam.StringParam as a JSON object
 * with one string field, "value". fromJson matches names against the options list, skips unknown
 * ones, and requires "value" to be present and not null. toJson writes just that field and throws
 * on a null instance, so writing null needs the adapter wrapped with nullSafe().
 */
package com.lanretix.android.lismobookstore.scene.component

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BookDialogFragment_DialogParam_StringParamJsonAdapter(moshi: Moshi) :
    JsonAdapter<BookDialogFragment.DialogParam.StringParam>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val valueAdapter: JsonAdapter<String> = moshi.adapter(
    String::class.java,
    emptySet(),
    "value"
  )

  override fun fromJson(reader: JsonReader): BookDialogFragment.DialogParam.StringParam {
    var value__: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for "value" throws rather than leaving the field unset; a repeated
        // "value" keeps the last one.
        0 -> value__ = valueAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
          "value__",
          "value", reader
        )

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If "value" never appeared, construction is abandoned with a missing-property
    // JsonDataException.
    return BookDialogFragment.DialogParam.StringParam(
      value = value__ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, param: BookDialogFragment.DialogParam.StringParam?) {
    if (param == null) {
      // A null instance is refused here instead of being written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    valueAdapter.toJson(writer, param.value)
    writer.endObject()
  }

  /**
   * The 64 only sizes the initial buffer for the adapter's descriptive label.
   */
  override fun toString(): String = buildString(64) {
    append("GeneratedJsonAdapter(").append("BookDialogFragment.DialogParam.StringParam").append(')')
  }
}
