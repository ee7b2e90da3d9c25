/*
 * Reads and writes the GetReadEndPageResponse JSON object with Moshi. fromJson walks the object's
 * keys once and passes each known value to a delegate adapter built in the constructor. Only after
 * the loop does it build a fresh response and copy in the fields that were seen. toJson writes the
 * same five keys in a fixed order. The options table and delegates are shared by both directions,
 * so the index order in options must match the branches in fromJson.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetReadEndPageResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetReadEndPageResponse>() {
    /**
     * selectName returns 0 to 4 following this order and -1 for any other key; the key
     * "mainteInfo" feeds the mainteInfoList property.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "retrievedData",
            "result",
            "mainteInfo",
            "partialMainteInfo",
            "replaceResultCode"
        )

    private val nullableRetrievedDataAdapter: JsonAdapter<GetReadEndPageResponse.RetrievedData?> =
        moshi.adapter(
            GetReadEndPageResponse.RetrievedData::class.java,
            emptySet(),
            "retrievedData"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "result")

    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, CoreApiResponse.MainteInfo::class.java),
            emptySet(), "mainteInfoList"
        )

    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
        moshi.adapter(
            CoreApiResponse.PartialMainteInfo::class.java,
            emptySet(), "partialMainteInfo"
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "replaceResultCode")

    /**
     * Capacity 44 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 22 for
     * the type name and 1 for the closing parenthesis.
     */
    override fun toString(): String =
        StringBuilder(44).append("GeneratedJsonAdapter(").append("GetReadEndPageResponse")
            .append(')').toString()

    override fun fromJson(reader: JsonReader): GetReadEndPageResponse {
        var retrievedData: GetReadEndPageResponse.RetrievedData? = null
        var result: String? = null
        var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        // These flags separate an absent key from one present with an explicit null, so a JSON
        // null clears the property while a missing key leaves the constructor default.
        var retrievedData_set = false
        var mainteInfoList_set = false
        var partialMainteInfo_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, since each branch just reassigns; two
            // result entries leave only the second string.
            when (reader.selectName(options)) {
                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedData_set = true
                }
                // A JSON null for result fails the whole parse through Util.unexpectedNull instead
                // of keeping a default.
                1 -> result = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("result", "result", reader)
                2 -> {
                    mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoList_set = true
                }
                3 -> {
                    partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfo_set = true
                }
                4 -> replaceResultCode = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "replaceResultCode", "replaceResultCode", reader
                        )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetReadEndPageResponse().apply {
            if (retrievedData_set) this.retrievedData = retrievedData
            // result and replaceResultCode need no flag because a null local can only mean the key
            // was absent, so the inherited value stays; {"retrievedData":null} yields
            // retrievedData null and result unchanged.
            this.result = result ?: this.result
            if (mainteInfoList_set) this.mainteInfoList = mainteInfoList
            if (partialMainteInfo_set) this.partialMainteInfo = partialMainteInfo
            this.replaceResultCode = replaceResultCode ?: this.replaceResultCode
        }
    }

    /**
     * Every key is written, but a JsonWriter with serializeNulls off drops any name whose value is
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: GetReadEndPageResponse?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("retrievedData")
        nullableRetrievedDataAdapter.toJson(writer, value_.retrievedData)
        writer.name("result")
        stringAdapter.toJson(writer, value_.result)
        writer.name("mainteInfo")
        nullableListOfMainteInfoAdapter.toJson(
            writer, value_.mainteInfoList
        )
        writer.name("partialMainteInfo")
        nullablePartialMainteInfoAdapter.toJson(writer, value_.partialMainteInfo)
        writer.name("replaceResultCode")
        intAdapter.toJson(writer, value_.replaceResultCode)
        writer.endObject()
    }
}
