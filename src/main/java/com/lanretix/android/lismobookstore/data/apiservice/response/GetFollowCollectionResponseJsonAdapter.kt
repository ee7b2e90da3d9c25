/*
 * Converts GetFollowCollectionResponse to and from a JSON object with Moshi. Each field is handled
 * by a sub-adapter fetched once in the constructor. fromJson collects values into locals while
 * scanning keys, then creates the response and applies them, and toJson writes every field back in
 * a fixed order. Both key matching and the write order use the JSON names, not the property names.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * generated JsonAdapter
 */
class GetFollowCollectionResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetFollowCollectionResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "retrievedData", "result", "mainteInfo",
        "partialMainteInfo", "replaceResultCode"
    )
    private val nullableRetrievedDataAdapter: JsonAdapter<GetFollowCollectionResponse.RetrievedData?> =
        moshi.adapter(
            GetFollowCollectionResponse.RetrievedData::class.java,
            emptySet(),
            "retrievedData"
        )
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "result")
    /**
     * The third argument only labels this field in Moshi's error messages; the key actually read
     * and written is mainteInfo.
     */
    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, CoreApiResponse.MainteInfo::class.java), emptySet(),
            "mainteInfoList"
        )
    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
        moshi.adapter(
            CoreApiResponse.PartialMainteInfo::class.java,
            emptySet(),
            "partialMainteInfo"
        )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
        emptySet(), "replaceResultCode")

    /**
     * 49 sizes the builder exactly: 21 for the prefix, 27 for the class name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter(").append("GetFollowCollectionResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): GetFollowCollectionResponse? {
        reader.beginObject()

        var retrievedData: GetFollowCollectionResponse.RetrievedData? = null
        var result: String? = null
        var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        var retrievedDataSet = 0
        var mainteInfoListSet = 0
        var partialMainteInfoSet = 0
        while (reader.hasNext()) {
            // selectName gives the position of the key in options, for example "partialMainteInfo"
            // gives 3, or -1 for any other key.
            when (reader.selectName(options)) {
                0 -> {
                    // retrievedData may legitimately be null, so the flag records only that the
                    // key was seen at all.
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedDataSet = 1
                }
                1 -> {
                    result =
                        stringAdapter.fromJson(
                            reader
                        ) ?: throw Util.unexpectedNull("result", "result", reader)
                }
                2 -> {
                    mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoListSet = 1
                }
                3 -> {
                    partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfoSet = 1
                }
                4 -> {
                    // replaceResultCode uses a primitive int adapter, so a JSON null is rejected
                    // with an error naming the field and reader path rather than stored.
                    replaceResultCode =
                        intAdapter.fromJson(
                            reader
                        )
                            ?: throw Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject requires that every key has been consumed, which the skip branch ensures for
        // unknown ones.
        reader.endObject()

        // Applying values onto a freshly constructed object means every property the input omits
        // keeps the default the class assigns; retrievedData, for example, stays null.
        return GetFollowCollectionResponse().apply {
            if (retrievedDataSet != 0) {
                this.retrievedData = retrievedData
            }

            this.result = result ?: this.result
            if (mainteInfoListSet != 0) {
                this.mainteInfoList = mainteInfoList
            }
            if (partialMainteInfoSet != 0) {
                this.partialMainteInfo = partialMainteInfo
            }
            // For example, a body without replaceResultCode leaves the default, while one carrying
            // 0 stores 0.
            this.replaceResultCode =
                replaceResultCode ?: this.replaceResultCode
        }
    }

    override fun toJson(writer: JsonWriter, value_: GetFollowCollectionResponse?) {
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
        nullableListOfMainteInfoAdapter.toJson(writer, value_.mainteInfoList)
        writer.name("partialMainteInfo")
        nullablePartialMainteInfoAdapter.toJson(writer, value_.partialMainteInfo)
        writer.name("replaceResultCode")
        intAdapter.toJson(writer, value_.replaceResultCode)
        writer.endObject()
    }
}
