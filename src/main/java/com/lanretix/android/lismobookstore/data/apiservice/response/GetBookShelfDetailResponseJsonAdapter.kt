/*
 * Reads and writes a bookshelf detail response as a JSON object with five keys: retrievedData,
 * result, mainteInfo, partialMainteInfo and replaceResultCode. Each key goes through its own
 * delegate adapter, which is taken from the Moshi instance once at construction. The values read
 * are then copied onto a freshly constructed GetBookShelfDetailResponse. Keys that never appear
 * leave the object's defaults in place, while nullable keys sent as explicit null overwrite those
 * defaults with null.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetBookShelfDetailResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetBookShelfDetailResponse>() {
    /**
     * Positions in this list are the indexes selectName returns, so branch 0 is retrievedData and
     * branch 4 is replaceResultCode. Reordering the names without the branches would route values
     * to the wrong property. Note that the key mainteInfo fills the property mainteInfoList.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("retrievedData", "result",
            "mainteInfo", "partialMainteInfo", "replaceResultCode")

    private val nullableRetrievedDataAdapter: JsonAdapter<GetBookShelfDetailResponse.RetrievedData?> = moshi.adapter(GetBookShelfDetailResponse.RetrievedData::class.java, emptySet(), "retrievedData")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "result")

    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> = moshi.adapter(Types.newParameterizedType(List::class.java, CoreApiResponse.MainteInfo::class.java), emptySet(), "mainteInfoList")

    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> = moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java, emptySet(), "partialMainteInfo")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "replaceResultCode")

    /**
     * Capacity 48 is the exact length of the result: 21 characters for the prefix, 26 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("GetBookShelfDetailResponse")
            append(')')
        }

    override fun fromJson(reader: JsonReader): GetBookShelfDetailResponse {
        reader.beginObject()
        var retrievedData: GetBookShelfDetailResponse.RetrievedData? = null
        var result: String? = null
        var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        // These flags separate a key sent as null from a key that was absent, so only a key that
        // was present replaces the constructor default.
        var retrievedData_set = false
        var mainteInfoList_set = false
        var partialMainteInfo_set = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedData_set = true
                }

                // An explicit null for result fails with a JsonDataException that names the key
                // and the reader path. A missing key is not an error and is handled after the
                // loop.
                1 -> result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
                        "result", reader)

                2 -> {
                    mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoList_set = true
                }

                3 -> {
                    partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfo_set = true
                }

                4 -> replaceResultCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetBookShelfDetailResponse().apply {
            if (retrievedData_set) {
                this.retrievedData = retrievedData
            }
            // Here result is null only when the key was absent, so the elvis keeps the current
            // default. For example, {"result":"0"} sets result to "0" and leaves replaceResultCode
            // as constructed.
            this.result = result ?: this.result
            if (mainteInfoList_set) {
                this.mainteInfoList = mainteInfoList
            }
            if (partialMainteInfo_set) {
                this.partialMainteInfo = partialMainteInfo
            }
            this.replaceResultCode = replaceResultCode ?: this.replaceResultCode
        }
    }

    override fun toJson(writer: JsonWriter, response: GetBookShelfDetailResponse?) {
        if (response == null) {
            // Callers that need null support wrap this adapter with nullSafe(), which handles null
            // before delegating here.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("retrievedData")
        nullableRetrievedDataAdapter.toJson(writer, response.retrievedData)
        writer.name("result")
        stringAdapter.toJson(writer, response.result)
        writer.name("mainteInfo")
        nullableListOfMainteInfoAdapter.toJson(writer, response.mainteInfoList)
        writer.name("partialMainteInfo")
        nullablePartialMainteInfoAdapter.toJson(writer, response.partialMainteInfo)
        writer.name("replaceResultCode")
        intAdapter.toJson(writer, response.replaceResultCode)
        writer.endObject()
    }
}
