/*
 * Converts GetCartInfoResponse to and from JSON with Moshi. fromJson walks the object once,
 * sending each key through the options table to a per-type adapter, then copies the collected
 * values into a fresh instance. toJson writes the same five keys back in a fixed order. The JSON
 * key mainteInfo maps to the inherited mainteInfoList property, so both directions must keep that
 * pairing.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse.MainteInfo
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse.PartialMainteInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetCartInfoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetCartInfoResponse>() {
  /**
   * The index order here is the contract for the when branches in fromJson: selectName returns 0
   * for retrievedData through 4 for replaceResultCode, and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("retrievedData", "result",
      "mainteInfo", "partialMainteInfo", "replaceResultCode")

  private val nullableRetrievedDataAdapter: JsonAdapter<GetCartInfoResponse.RetrievedData?> =
      moshi.adapter<GetCartInfoResponse.RetrievedData?>(GetCartInfoResponse.RetrievedData::class.java,
      emptySet(), "retrievedData")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "result")

  private val nullableListOfMainteInfoAdapter: JsonAdapter<List<MainteInfo>?> =
      moshi.adapter<List<MainteInfo>?>(Types.newParameterizedType(List::class.java,
      MainteInfo::class.java), emptySet(), "mainteInfoList")

  private val nullablePartialMainteInfoAdapter: JsonAdapter<PartialMainteInfo?> =
      moshi.adapter<PartialMainteInfo?>(PartialMainteInfo::class.java, emptySet(),
      "partialMainteInfo")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "replaceResultCode")

  /**
   * The capacity of 41 is the exact text length: 21 characters of prefix, 19 for the class name
   * and one closing parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("GetCartInfoResponse").append(')') }

  override fun fromJson(reader: JsonReader): GetCartInfoResponse {
    var retrievedData: GetCartInfoResponse.RetrievedData? = null
    var result: String? = null
    var mainteInfoList: List<MainteInfo>? = null
    var partialMainteInfo: PartialMainteInfo? = null
    var replaceResultCode: Int? = null
    // These flags tell a key sent with null apart from a key left out: only a key that is present
    // overwrites the new instance's default, even when its value is null.
    var retrievedDataSet = false
    var mainteInfoListSet = false
    var partialMainteInfoSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
          retrievedDataSet = true
        }
        1 -> {
          // result and replaceResultCode may be left out but not sent as JSON null; a null value
          // stops parsing with an exception that names the field.
          result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result",
              reader)
        }
        2 -> {
          mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
          mainteInfoListSet = true
        }
        3 -> {
          partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
          partialMainteInfoSet = true
        }
        4 -> {
          replaceResultCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("replaceResultCode",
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
    return GetCartInfoResponse().apply {
      if (retrievedDataSet) {
        this.retrievedData = retrievedData
      }
      // For the two non-nullable fields, a missing key keeps the value the fresh instance already
      // holds. For example, if there is no replaceResultCode key, whatever CoreApiResponse assigns
      // stays in place.
      this.result = result ?: this.result
      if (mainteInfoListSet) {
        this.mainteInfoList = mainteInfoList
      }
      if (partialMainteInfoSet) {
        this.partialMainteInfo = partialMainteInfo
      }
      this.replaceResultCode = replaceResultCode ?: this.replaceResultCode
    }
  }

  override fun toJson(writer: JsonWriter, value: GetCartInfoResponse?) {
    // A null response cannot be written directly; callers that need null support must wrap this
    // adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("retrievedData")
    nullableRetrievedDataAdapter.toJson(writer, value.retrievedData)
    writer.name("result")
    stringAdapter.toJson(writer, value.result)
    writer.name("mainteInfo")
    nullableListOfMainteInfoAdapter.toJson(writer, value.mainteInfoList)
    writer.name("partialMainteInfo")
    nullablePartialMainteInfoAdapter.toJson(writer, value.partialMainteInfo)
    writer.name("replaceResultCode")
    intAdapter.toJson(writer, value.replaceResultCode)
    writer.endObject()
  }
}
