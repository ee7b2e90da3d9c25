/*
 * Converts GetTerminalListDrmidAplResponse to and from JSON with Moshi. fromJson matches the five
 * known keys by index into locals, skips any other key, then creates a default response and copies
 * values onto it. toJson writes the same five keys in options order. Nullable members are assigned
 * only when their key appeared. The non-null result and replaceResultCode keep the instance
 * defaults when absent. The member adapters are resolved once from the Moshi instance when the
 * adapter is built.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.apiservice.response.GetTerminalListDrmidAplResponse.RetrievedData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetTerminalListDrmidAplResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GetTerminalListDrmidAplResponse>() {
  /**
   * selectName returns positions in this list, so the numbered branches in fromJson must follow
   * this order; the JSON key mainteInfo feeds the mainteInfoList property.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("retrievedData", "result", "mainteInfo", "partialMainteInfo",
      "replaceResultCode")

  private val nullableRetrievedDataAdapter: JsonAdapter<RetrievedData?> =
      moshi.adapter(RetrievedData::class.java, emptySet(), "retrievedData")

  /**
   * Built for the non-null String type, so the reader below must turn a JSON null into an error
   * itself.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "result")

  private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CoreApiResponse.MainteInfo::class.java),
      emptySet(), "mainteInfoList")

  private val nullablePartialMainteInfoAdapter:
      JsonAdapter<CoreApiResponse.PartialMainteInfo?> = moshi.adapter(
      CoreApiResponse.PartialMainteInfo::class.java, emptySet(), "partialMainteInfo")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "replaceResultCode")

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("GetTerminalListDrmidAplResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): GetTerminalListDrmidAplResponse {
    var result0: RetrievedData? = null
    var result1: String? = null
    var result2: List<CoreApiResponse.MainteInfo>? = null
    var result3: CoreApiResponse.PartialMainteInfo?= null
    var result4: Int? = null
    // isSet0, isSet1 and isSet2 track result0, result2 and result3. They separate an explicit
    // null, which still overwrites the field, from an absent key, which leaves the default.
    var isSet0 = false
    var isSet1 = false
    var isSet2 = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          result0 = nullableRetrievedDataAdapter.fromJson(reader)
          isSet0 = true
        }
        1 -> {
          // A JSON null for result is rejected with a JsonDataException instead of being stored.
          result1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result",
              reader)
        }
        2 -> {
          result2 = nullableListOfMainteInfoAdapter.fromJson(reader)
          isSet1 = true
        }
        3 -> {
          result3 = nullablePartialMainteInfoAdapter.fromJson(reader)
          isSet2 = true
        }
        4 -> {
          // A JSON null for replaceResultCode is rejected in the same way as result.
          result4 = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("replaceResultCode",
              "replaceResultCode", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The response has only a no-arg constructor, so parsed values are applied to its mutable
    // properties after creation.
    return GetTerminalListDrmidAplResponse().apply {
      if (isSet0) {
          this.retrievedData = result0
      }
      // If result was absent, the default already held by the new instance is kept.
      this.result = result1 ?: this.result
      if (isSet1) {
        this.mainteInfoList = result2
      }
      if (isSet2) {
        this.partialMainteInfo = result3
      }
      // An absent replaceResultCode also keeps the default, so resultCode takes its override
      // branch only when a positive value is present.
      this.replaceResultCode = result4 ?: this.replaceResultCode
    }
  }

  override fun toJson(writer: JsonWriter, value_: GetTerminalListDrmidAplResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys go out in the same order as options, and mainteInfoList is written under mainteInfo so
    // fromJson reads it back into the same property.
    writer.beginObject()
    writer.name("retrievedData")
    nullableRetrievedDataAdapter.toJson(writer, value_.retrievedData)
    writer.name("result")
    stringAdapter.toJson(writer, value_.result)
    writer.name("mainteInfo")
    nullableListOfMainteInfoAdapter.toJson(writer, value_.mainteInfoList)
    writer.name("partialMainteInfo")
    nullablePartialMainteInfoAdapter.toJson(writer, value_.partialMainteInfo)
    writer.name("replaceResultCode")
    intAdapter.toJson(writer, value_.replaceResultCode)
    writer.endObject()
  }
}
