/*
 * Converts CollectionId to and from a JSON object holding a single string field value, for example
 * {"value":"abc"} to CollectionId("abc").
 */
package com.lanretix.android.lismobookstore.domain.valueobject

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CollectionIdJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CollectionId>() {
  /**
   * Pre-encoded key list; selectName returns 0 for value and -1 for any key it does not know.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "value")

  @Suppress("ComplexMethod", "NestedBlockDepth")
  public override fun fromJson(reader: JsonReader): CollectionId {
    var value_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A present but null value is rejected here instead of reaching the non-null constructor
        // parameter.
        0 -> value_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be skipped so that the reader stays aligned on the
          // next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object with no value key fails here, for example {} or {"other":1}.
    return CollectionId(
        value = value_ ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: CollectionId?) {
    // The adapter writes only non-null CollectionId instances and leaves null handling to a
    // nullSafe() wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    stringAdapter.toJson(writer, value_.value)
    writer.endObject()
  }

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("CollectionId").append(')')
    }
}
