/*
 * Reads and writes GetCollectionAidResponse JSON through Moshi, handling only the collectionInfo
 * and result keys. Parsing of the nested CollectionInfo is handed to whatever adapter the Moshi
 * instance supplies. resultCode is neither read nor written because it is derived from result.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetCollectionAidResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetCollectionAidResponse>() {
  /**
   * selectName yields 0 for collectionInfo, 1 for result and -1 for anything else, matching the
   * when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("collectionInfo", "result")

  private val nullableCollectionInfoAdapter: JsonAdapter<GetCollectionAidResponse.CollectionInfo?> =
      moshi.adapter<GetCollectionAidResponse.CollectionInfo?>(GetCollectionAidResponse.CollectionInfo::class.java,
      emptySet(), "collectionInfo")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "result")

  /**
   * 46 is the exact length of the built text: 21 + 24 + 1.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("GetCollectionAidResponse").append(')') }

  override fun fromJson(reader: JsonReader): GetCollectionAidResponse {
    var collectionInfo: GetCollectionAidResponse.CollectionInfo? = null
    var result: String? = null
    // Each flag records that its key appeared, so an explicit JSON null still overwrites the
    // field, while an absent key keeps the instance's default.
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
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GetCollectionAidResponse().apply {
      if (collectionInfoSet) {
          this.collectionInfo = collectionInfo
      }
      if (resultSet) {
          this.result = result
      }
    }
  }

  override fun toJson(writer: JsonWriter, value: GetCollectionAidResponse?) {
    // Throws for a null value; wrap this adapter with nullSafe() where null must be written.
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
