/*
 * Converts `ItemCellElement.AuthorName` to and from a JSON object whose only known key is
 * "authors". The author list itself is handed to a `List<String>` adapter that Moshi provides.
 * Reading ignores any other keys and fails if "authors" is null or missing. Writing rejects a null
 * value and emits just that one key.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ItemCellElement_AuthorNameJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ItemCellElement.AuthorName>() {
  /**
   * The name is pre-encoded once so `selectName` can match it without building strings; a match
   * returns index 0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("authors")

  /**
   * "authors" is the field name Moshi uses in error messages for this adapter.
   */
  private val authorsAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "authors")

  public override fun fromJson(reader: JsonReader): ItemCellElement.AuthorName {
    // This stays null until the key is seen; if "authors" appears twice, the later value wins.
    var authors: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
              // An explicit JSON null fails here. For example, `{"authors":null}` throws instead
              // of producing an empty list.
              authors = authorsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authors",
              "authors", reader)
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // `{}` throws a missing-property error, while `{"authors":["A"],"x":1}` yields
    // `AuthorName(["A"])`.
    return ItemCellElement.AuthorName(
        authors = authors ?: throw Util.missingProperty("authors", "authors", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ItemCellElement.AuthorName?) {
    // Callers that need to write null must wrap this adapter with `nullSafe()`.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("authors")
    authorsAdapter.toJson(writer, value_.authors)
    writer.endObject()
  }

  public override fun toString(): String =
      buildString(48) {
        append("GeneratedJsonAdapter(").append("ItemCellElement.AuthorName").append(')')
      }
}
