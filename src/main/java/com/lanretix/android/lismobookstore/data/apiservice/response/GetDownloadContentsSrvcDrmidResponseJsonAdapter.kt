/*
 * Reads and writes GetDownloadContentsSrvcDrmidResponse as a JSON object with Moshi, using one
 * sub-adapter per field that is fetched once from the Moshi instance at construction. fromJson
 * scans the object's keys and holds each value in a local. It then builds the response with its
 * no-arg constructor and copies over only what the input supplied. toJson writes the same five
 * keys in a fixed order under their JSON names, so its output read back through fromJson fills the
 * same properties.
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
class GetDownloadContentsSrvcDrmidResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetDownloadContentsSrvcDrmidResponse>() {

    /**
     * The order of these names is the index selectName returns, so branches 0 to 4 in fromJson
     * must stay aligned with it; the JSON key "mainteInfo" feeds the property mainteInfoList.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "retrievedData", "result", "mainteInfo",
        "partialMainteInfo", "replaceResultCode"
    )
    private val nullableRetrievedDataAdapter: JsonAdapter<GetDownloadContentsSrvcDrmidResponse.RetrievedData?> =
        moshi.adapter(
            GetDownloadContentsSrvcDrmidResponse.RetrievedData::class.java,
            emptySet(),
            "retrievedData"
        )
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "result")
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
     * Capacity 58 is the exact length: 21 characters of "GeneratedJsonAdapter(", 36 of the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String =
        buildString(58) {
            append("GeneratedJsonAdapter(").append("GetDownloadContentsSrvcDrmidResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): GetDownloadContentsSrvcDrmidResponse? {
        reader.beginObject()

        var retrievedData: GetDownloadContentsSrvcDrmidResponse.RetrievedData? = null
        var result: String? = null
        var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        // These flags tell an absent key from one explicitly given as null: a null value sets its
        // property to null, while a missing key leaves the constructor's default in place.
        var retrievedDataSet = 0
        var mainteInfoListSet = 0
        var partialMainteInfoSet = 0
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedDataSet = 1
                }
                // A JSON null for result or replaceResultCode throws, since both adapters are
                // non-nullable; a missing key is allowed and keeps the default instead.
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
                    replaceResultCode =
                        intAdapter.fromJson(
                            reader
                        )
                            ?: throw Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)
                }
                -1 -> {
                    // Keys not in options, for which selectName returned -1, are dropped whole,
                    // nested objects included; a repeated known key simply overwrites the earlier
                    // value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return GetDownloadContentsSrvcDrmidResponse().apply {
            if (retrievedDataSet != 0) {
                this.retrievedData = retrievedData
            }

            // result needs no flag because a null local can only mean the key was absent, so
            // falling back to the current property value is enough.
            this.result = result ?: this.result
            if (mainteInfoListSet != 0) {
                this.mainteInfoList = mainteInfoList
            }
            if (partialMainteInfoSet != 0) {
                this.partialMainteInfo = partialMainteInfo
            }
            this.replaceResultCode =
                replaceResultCode ?: this.replaceResultCode
        }
    }

    override fun toJson(writer: JsonWriter, value_: GetDownloadContentsSrvcDrmidResponse?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // All five keys are written every time; for the nullable ones a null value is emitted or
        // dropped according to the writer's serializeNulls setting.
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
