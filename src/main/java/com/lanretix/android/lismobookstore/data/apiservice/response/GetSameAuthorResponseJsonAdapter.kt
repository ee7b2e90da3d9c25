/*
 * Maps JSON objects to and from GetSameAuthorResponse with Moshi, reading the keys sameAuthorItems
 * and result and skipping any other key. fromJson passes each known value to a delegate adapter
 * built in the constructor. It then creates the response with its no-argument constructor and
 * overwrites only the properties whose keys appeared, so absent keys keep the class's own
 * defaults. toJson always writes both keys, as JSON null when a property is null.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class GetSameAuthorResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GetSameAuthorResponse>() {
  /**
   * Each name's position here is the index selectName returns in fromJson, so reordering the names
   * would send values to the wrong property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sameAuthorItems", "result")

  private val nullableListOfSameAuthorItemsAdapter:
      JsonAdapter<List<GetSameAuthorResponse.SameAuthorItems>?> =
          moshi.adapter(Types.newParameterizedType(List::class.java,
      GetSameAuthorResponse.SameAuthorItems::class.java), emptySet(), "sameAuthorItems")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "result")

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("GetSameAuthorResponse").append(')') }

  public override fun fromJson(reader: JsonReader): GetSameAuthorResponse {
    var sameAuthorItems: List<GetSameAuthorResponse.SameAuthorItems>? = null
    var result: String? = null
    // The _set flags tell a key present with a null value from a missing key. An explicit null
    // still overwrites the default, but a missing key leaves it alone.
    var sameAuthorItems_set: Boolean = false
    var result_set: Boolean = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            sameAuthorItems = nullableListOfSameAuthorItemsAdapter.fromJson(reader)
            sameAuthorItems_set = true
        }
        1 -> {
            result = nullableStringAdapter.fromJson(reader)
            result_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result_ = GetSameAuthorResponse()
    if (sameAuthorItems_set) {
      result_.sameAuthorItems = sameAuthorItems
    }
    if (result_set) {
      result_.result = result
    }
    return result_
  }

  public override fun toJson(writer: JsonWriter, value_: GetSameAuthorResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sameAuthorItems")
    nullableListOfSameAuthorItemsAdapter.toJson(writer, value_.sameAuthorItems)
    writer.name("result")
    nullableStringAdapter.toJson(writer, value_.result)
    writer.endObject()
  }
}
