/*
 * Maps JSON objects to and from GetStarInfoResponse with Moshi, covering retrievedData plus the
 * fields inherited from CoreApiResponse. fromJson reads each known key through a delegate adapter,
 * then builds the response with its no-argument constructor and copies in only what was read.
 * Nullable fields are copied according to _set flags. result and replaceResultCode reject JSON
 * null and keep the class defaults when their keys are absent. The inherited list travels under
 * the key mainteInfo although the property is mainteInfoList. toJson always writes all five keys.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class GetStarInfoResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GetStarInfoResponse>() {
  /**
   * Each name's position is the branch fromJson takes. Keys not listed here, including any spelled
   * mainteInfoList, are skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("retrievedData", "result",
      "mainteInfo", "partialMainteInfo", "replaceResultCode")

  private val nullableRetrievedDataAdapter: JsonAdapter<GetStarInfoResponse.RetrievedData?> =
      moshi.adapter(GetStarInfoResponse.RetrievedData::class.java, emptySet(), "retrievedData")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "result")

  private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      CoreApiResponse.MainteInfo::class.java), emptySet(), "mainteInfoList")

  private val nullablePartialMainteInfoAdapter:
      JsonAdapter<CoreApiResponse.PartialMainteInfo?> = moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java,
      emptySet(), "partialMainteInfo")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "replaceResultCode")

  /**
   * The capacity 41 is the exact length of the result: 21 characters of "GeneratedJsonAdapter(",
   * 19 of the type name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("GetStarInfoResponse").append(')') }

  public override fun fromJson(reader: JsonReader): GetStarInfoResponse {
    var retrievedData: GetStarInfoResponse.RetrievedData? = null
    var result: String? = null
    var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
    var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
    // result and replaceResultCode need no _set flags, because they can never be read as null, so
    // a null local already means the key was absent.
    var replaceResultCode: Int? = null
    var retrievedData_set: Boolean = false
    var mainteInfoList_set: Boolean = false
    var partialMainteInfo_set: Boolean = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
            retrievedData_set = true
        }
        1 -> {
            // A JSON null here throws through Util.unexpectedNull naming result, so input never
            // sets this field to null.
            result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result",
                reader)
        }
        2 -> {
            mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
            mainteInfoList_set = true
        }
        3 -> {
            partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
            partialMainteInfo_set = true
        }
        4 -> {
            replaceResultCode = intAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result_ = GetStarInfoResponse()
    if (retrievedData_set) {
      result_.retrievedData = retrievedData
    }
    result_.result = result ?: result_.result
    if (mainteInfoList_set) {
      result_.mainteInfoList = mainteInfoList
    }
    if (partialMainteInfo_set) {
      result_.partialMainteInfo = partialMainteInfo
    }
    // Example: a body with only retrievedData leaves the local replaceResultCode null, so the
    // value the GetStarInfoResponse constructor set stays in place.
    result_.replaceResultCode = replaceResultCode ?: result_.replaceResultCode
    return result_
  }

  public override fun toJson(writer: JsonWriter, value_: GetStarInfoResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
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
