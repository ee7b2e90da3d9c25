/*
 * Reads and writes GetCollectionResponse JSON through Moshi over the collectionInfo and result
 * keys only. The computed resultCode is never serialized and is rebuilt from result after reading.
 * Unknown keys are skipped instead of causing a failure.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetCollectionResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetCollectionResponse>() {
  /**
   * Option indices 0 and 1 must stay aligned with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("collectionInfo", "result")

  private val nullableCollectionInfoAdapter: JsonAdapter<GetCollectionResponse.CollectionInfo?> =
      moshi.adapter<GetCollectionResponse.CollectionInfo?>(GetCollectionResponse.CollectionInfo::class.java,
      emptySet(), "collectionInfo")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "result")

  /**
   * 43 = 21 prefix characters + 21 for the class name + 1 closing parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("GetCollectionResponse").append(')') }

  override fun fromJson(reader: JsonReader): GetCollectionResponse {
    var collectionInfo: GetCollectionResponse.CollectionInfo? = null
    var result: String? = null
    // Set only when the key is present, so a missing collectionInfo or result leaves the fresh
    // instance's own default untouched.
    var collectionInfoSet = false
    var resultSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          collectionInfo = nullableCollectionInfoAdapter.fromJson(reader)
          collectionInfoSet = true
        }
        1 -> {
          result = nullableStringAdapter.fromJson(reader)
          resultSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and the value must be skipped to keep the reader positioned on the next
          // key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GetCollectionResponse().apply {
      if (collectionInfoSet) {
          this.collectionInfo = collectionInfo
      }
      if (resultSet) {
          this.result = result
      }
    }
  }

  override fun toJson(writer: JsonWriter, value: GetCollectionResponse?) {
    // A null value cannot be written; wrap this adapter with nullSafe() for that.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("collectionInfo")
    nullableCollectionInfoAdapter.toJson(writer, value.collectionInfo)
    writer.name("result")
    nullableStringAdapter.toJson(writer, value.result)
    writer.endObject()
  }
}
