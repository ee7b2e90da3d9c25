/*
 * Converts GetHiddenBookResponse objects to and from a JSON object with five known keys, handing
 * each key to its own Moshi adapter built once in the constructor. Reading matches names through
 * the shared options table and collects values in locals. It then copies them onto a newly
 * constructed response, so keys that are absent keep that object's defaults. Writing emits all
 * five keys in a fixed order, passing null properties to the nullable adapters.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetHiddenBookResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GetHiddenBookResponse>() {
    /**
     * Each index here selects a branch of the when in fromJson, so reordering these names means
     * reordering those branches; the JSON key mainteInfo feeds the mainteInfoList property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "retrievedData", "result", "mainteInfo", "partialMainteInfo", "replaceResultCode"
    )

    private val nullableRetrievedDataAdapter: JsonAdapter<GetHiddenBookResponse.RetrievedData?> =
        moshi.adapter(
            GetHiddenBookResponse.RetrievedData::class.java,
            emptySet(),
            "retrievedData"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "result")

    /**
     * The last argument is the property name Moshi uses in error messages, which is why it reads
     * mainteInfoList while the JSON key is mainteInfo.
     */
    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, CoreApiResponse.MainteInfo::class.java),
            emptySet(),
            "mainteInfoList"
        )

    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
        moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java, emptySet(), "partialMainteInfo")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "replaceResultCode")

    /**
     * The capacity of 43 is the exact length of the result: 21 characters of prefix, 21 of type
     * name and one closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("GetHiddenBookResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): GetHiddenBookResponse {
        reader.beginObject()
        var retrievedData: GetHiddenBookResponse.RetrievedData? = null
        var result: String? = null
        var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null

        var replaceResultCode: Int? = null
        // These flags tell a key that arrived as JSON null apart from a key that never arrived;
        // only the first case overwrites the default on the new object.
        var retrievedData_set = false
        var mainteInfoList_set = false
        var partialMainteInfo_set = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedData_set = true
                }

                1 -> {
                    // An explicit null for result or replaceResultCode fails with a
                    // JsonDataException naming the field and the reader path, unlike the three
                    // nullable fields.
                    result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "result", "result", reader
                    )
                }

                2 -> {
                    mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoList_set = true
                }

                3 -> {
                    partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfo_set = true
                }

                4 -> replaceResultCode =
                    intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "replaceResultCode", "replaceResultCode", reader
                    )

                -1 -> {
                    // Names missing from options are dropped together with their value, so extra
                    // server fields never fail parsing; a repeated known key overwrites the
                    // earlier value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"result":"OK","retrievedData":null} sets result to OK and retrievedData to
        // null. The fields mainteInfoList, partialMainteInfo and replaceResultCode keep what the
        // no-argument constructor gave them.
        return GetHiddenBookResponse().apply {
            if (retrievedData_set) this.retrievedData = retrievedData
            this.result = result ?: this.result
            if (mainteInfoList_set) this.mainteInfoList = mainteInfoList
            if (partialMainteInfo_set) this.partialMainteInfo = partialMainteInfo
            this.replaceResultCode = replaceResultCode ?: this.replaceResultCode
        }
    }

    override fun toJson(writer: JsonWriter, value_: GetHiddenBookResponse?) {
        if (value_ == null) {
            // A null top-level value is rejected instead of being written as JSON null; callers
            // that need null output wrap this adapter with nullSafe().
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
        nullableListOfMainteInfoAdapter.toJson(writer, value_.mainteInfoList)
        writer.name("partialMainteInfo")
        nullablePartialMainteInfoAdapter.toJson(writer, value_.partialMainteInfo)
        writer.name("replaceResultCode")
        intAdapter.toJson(writer, value_.replaceResultCode)
        writer.endObject()
    }
}
