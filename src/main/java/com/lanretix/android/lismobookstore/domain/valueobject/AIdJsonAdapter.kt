/*
 * Reads and writes AId as a JSON object with one string field named value, in the shape Moshi's
 * generated adapters use.
 */
package com.lanretix.android.lismobookstore.domain.valueobject

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AIdJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AId>() {
  /**
   * Index 0 from selectName means the value key; any other key gives -1 and is skipped together
   * with its value.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "value")

  @Suppress("ComplexMethod", "NestedBlockDepth")
  public override fun fromJson(reader: JsonReader): AId {
    var value_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for value fails at once rather than being stored.
        0 -> value_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the object never contained value, the read fails here, after the whole object has been
    // consumed.
    return AId(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AId?) {
    // Only a non-null AId can be written; a null must be handled by wrapping with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    stringAdapter.toJson(writer, value_.`value`)
    writer.endObject()
  }

  override fun toString(): String = buildString(25) {
      append("GeneratedJsonAdapter(").append("AId").append(')')
    }
}
