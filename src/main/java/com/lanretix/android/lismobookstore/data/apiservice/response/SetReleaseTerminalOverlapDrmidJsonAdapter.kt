/*
 * Reads and writes SetReleaseTerminalOverlapDrmid with Moshi, handing each field to a sub-adapter
 * built once in the constructor. fromJson gathers values into locals while scanning names. It then
 * creates an empty instance and copies in only what the JSON supplied, so absent keys keep the
 * class's defaults. toJson writes all five keys in a fixed order.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SetReleaseTerminalOverlapDrmidJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SetReleaseTerminalOverlapDrmid>() {
  /**
   * selectName returns the index of a name in this list, and the when branches in fromJson match
   * on those indices, so the order must stay in step. The JSON key "mainteInfo" is stored in the
   * mainteInfoList property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("retrievedData", "result",
      "mainteInfo", "partialMainteInfo", "replaceResultCode")

  private val nullableRetrievedDataAdapter: JsonAdapter<SetReleaseTerminalOverlapDrmid.RetrievedData?>
      = moshi.adapter<SetReleaseTerminalOverlapDrmid.RetrievedData?>(SetReleaseTerminalOverlapDrmid.RetrievedData::class.java,
      emptySet(), "retrievedData")

  /**
   * This is a non-null String adapter; a JSON null for result is rejected in fromJson instead of
   * being stored.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "result")

  private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
      moshi.adapter<List<CoreApiResponse.MainteInfo>?>(Types.newParameterizedType(List::class.java,
      CoreApiResponse.MainteInfo::class.java), emptySet(), "mainteInfoList")

  private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
      moshi.adapter<CoreApiResponse.PartialMainteInfo?>(CoreApiResponse.PartialMainteInfo::class.java,
      emptySet(), "partialMainteInfo")

  /**
   * This is a non-null Int adapter; a JSON null for replaceResultCode is rejected in fromJson.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "replaceResultCode")

  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("SetReleaseTerminalOverlapDrmid").append(')')
  }

  override fun fromJson(reader: JsonReader): SetReleaseTerminalOverlapDrmid {
      var retrievedData: SetReleaseTerminalOverlapDrmid.RetrievedData? = null
      var result: String? = null
      var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
      var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
      var replaceResultCode: Int? = null
      // These flags tell an absent key apart from an explicit null, because a null list or partial
      // info is still assigned when its key appeared.
      var seenMainteInfoList: Boolean = false
      var seenPartialMainteInfo: Boolean = false
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              0 -> {
                  // A null here is never assigned below, so the instance keeps its default
                  // retrievedData.
                  retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
              }
              1 -> {
                  // A missing result key is allowed, but a present null throws a JsonDataException
                  // that names the field.
                  result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
                      "result", reader)
              }
              2 -> {
                  seenMainteInfoList = true
                  mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
              }
              3 -> {
                  seenPartialMainteInfo = true
                  partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
              }
              4 -> {
                  replaceResultCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("replaceResultCode",
                      "replaceResultCode", reader)
              }
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  // Both the unknown name and its value must be consumed so the next hasNext and
                  // selectName calls start at the following key.
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      // Created with the no-arg constructor so the class defaults stay in place for any key that
      // was not read.
      val result_ = SetReleaseTerminalOverlapDrmid()
      retrievedData?.let {
        result_.retrievedData = it 
      }
      // The elvis operator keeps the default result when the key was absent.
      result_.result = result?: result_.result
      // Assigned only when the key was seen, so an explicit null replaces the default but an
      // absent key does not.
      if (seenMainteInfoList) {
          result_.mainteInfoList = 
              mainteInfoList}
      if (seenPartialMainteInfo) {
          result_.partialMainteInfo = 
              partialMainteInfo}
      // An absent key leaves the default replaceResultCode, which the resultCode getter uses only
      // when it is above 0.
      result_.replaceResultCode = replaceResultCode ?: result_.replaceResultCode
      return  result_       
  }

  /**
   * A null value throws immediately; nullable values must be written through a nullSafe wrapper of
   * this adapter.
   */
  override fun toJson(writer: JsonWriter, value: SetReleaseTerminalOverlapDrmid?) {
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
