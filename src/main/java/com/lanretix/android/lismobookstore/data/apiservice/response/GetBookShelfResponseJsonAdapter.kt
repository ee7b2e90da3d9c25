/*
 * Converts a JSON object to a GetBookShelfResponse and back, using one delegate adapter per field,
 * each obtained from Moshi at construction. fromJson matches each key against a fixed name table
 * and stores the values in locals. It then builds a fresh response and copies over only what the
 * JSON supplied, so absent keys keep the object's own defaults. toJson writes all five keys in a
 * fixed order, passing each value to the matching adapter.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetBookShelfResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetBookShelfResponse>() {
    private val intAdapter: JsonAdapter<Int>
    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?>
    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?>
    private val nullableRetrievedDataAdapter: JsonAdapter<GetBookShelfResponse.RetrievedData?>
    private val options: JsonReader.Options
    private val stringAdapter: JsonAdapter<String>

    init {
        val empty: Set<Nothing> = emptySet()
        // The position of each name is the index that selectName returns, so the when branches in
        // fromJson depend on this order. The key "mainteInfo" feeds the mainteInfoList property.
        this.options = JsonReader.Options.of("retrievedData", "result", "mainteInfo", "partialMainteInfo", "replaceResultCode")
        this.nullableRetrievedDataAdapter = moshi.adapter(GetBookShelfResponse.RetrievedData::class.java, empty, "retrievedData")
        this.stringAdapter = moshi.adapter(String::class.java, empty, "result")
        this.nullableListOfMainteInfoAdapter = moshi.adapter(Types.newParameterizedType(List::class.java, CoreApiResponse.MainteInfo::class.java), empty, "mainteInfoList")
        this.nullablePartialMainteInfoAdapter = moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java, empty, "partialMainteInfo")
        // Integer.TYPE requests the adapter for primitive int rather than boxed Integer.
        this.intAdapter = moshi.adapter(Integer.TYPE, empty, "replaceResultCode")
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(GetBookShelfResponse)"
    }

    override fun fromJson(reader: JsonReader): GetBookShelfResponse {
        reader.beginObject()
        var retrievedData: GetBookShelfResponse.RetrievedData? = null
        // These flags tell an absent key apart from one whose value is JSON null. Both leave the
        // local null, but only the second is copied onto the response.
        var retrievedDataSet = false
        var result: String? = null
        var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        var mainteInfoListSet = false
        var partialMainteInfoSet = false
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields from the
                    // server do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    retrievedData = this.nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedDataSet = true
                }
                // An explicit null for result is rejected with an exception naming the field and
                // reader path, rather than overwriting the default.
                1 -> result = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                2 -> {
                    mainteInfoList = this.nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoListSet = true
                }
                3 -> {
                    partialMainteInfo = this.nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfoSet = true
                }
                4 -> replaceResultCode = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)
            }
        }
        reader.endObject()
        // The response is built only after the whole object has been read, so its constructor
        // defaults are in place before any field is overwritten.
        val getBookShelfResponse = GetBookShelfResponse()
        if (retrievedDataSet) {
            getBookShelfResponse.retrievedData = retrievedData
        }
        // When result was missing, the local is still null and the response keeps its existing
        // value; replaceResultCode below is handled the same way.
        getBookShelfResponse.result = result ?: getBookShelfResponse.result
        if (mainteInfoListSet) {
            getBookShelfResponse.mainteInfoList = mainteInfoList
        }
        if (partialMainteInfoSet) {
            getBookShelfResponse.partialMainteInfo = partialMainteInfo
        }
        getBookShelfResponse.replaceResultCode = replaceResultCode ?: getBookShelfResponse.replaceResultCode
        return getBookShelfResponse
    }

    override fun toJson(writer: JsonWriter, getBookShelfResponse: GetBookShelfResponse?) {
        if (getBookShelfResponse == null) {
            // This adapter writes only non-null values, so callers that need to write null must
            // wrap it with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("retrievedData")
        this.nullableRetrievedDataAdapter.toJson(writer, getBookShelfResponse.retrievedData)
        writer.name("result")
        this.stringAdapter.toJson(writer, getBookShelfResponse.result)
        writer.name("mainteInfo")
        this.nullableListOfMainteInfoAdapter.toJson(writer, getBookShelfResponse.mainteInfoList)
        writer.name("partialMainteInfo")
        this.nullablePartialMainteInfoAdapter.toJson(writer, getBookShelfResponse.partialMainteInfo)
        writer.name("replaceResultCode")
        this.intAdapter.toJson(writer, getBookShelfResponse.replaceResultCode)
        writer.endObject()
    }
}
