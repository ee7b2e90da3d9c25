/*
 * Moshi adapter for GetUnlimitedResultResponse, kept in step with the class's own properties and
 * the inherited CoreApiResponse fields. fromJson first scans the object into locals, then builds
 * one instance and copies over only the values that were present, so inherited defaults survive
 * missing keys. toJson writes all five keys in a fixed order, including nulls. Element adapters
 * come from the Moshi passed to the constructor.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetUnlimitedResultResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetUnlimitedResultResponse>() {

    /**
     * The position of each name here is the index selectName returns, so it must match the when
     * branches in fromJson; for example, "mainteInfo" yields 2 and fills mainteInfoList.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("retrievedData", "result", "mainteInfo",
            "partialMainteInfo", "replaceResultCode")
    private val nullableRetrievedDataAdapter: JsonAdapter<GetUnlimitedResultResponse.RetrievedData?> =
        moshi.adapter(
            GetUnlimitedResultResponse.RetrievedData::class.java,
            emptySet(), "retrievedData")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "result")
    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            CoreApiResponse.MainteInfo::class.java), emptySet(), "mainteInfoList")
    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?>
            = moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java, emptySet(),
        "partialMainteInfo")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "replaceResultCode")

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("GetUnlimitedResultResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): GetUnlimitedResultResponse {
        reader.beginObject()
        var retrievedData: GetUnlimitedResultResponse.RetrievedData? = null
        // The Set flags tell an absent key apart from an explicit JSON null, so only keys actually
        // seen overwrite the inherited property values.
        var retrievedDataSet: Boolean = false
        var result: String? = null
        var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var mainteInfoSet: Boolean = false
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var partialMainteInfoSet: Boolean = false
        var replaceResultCode: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // retrievedData
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedDataSet = true
                }
                1 -> {
                    // result
                    result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
                        "result", reader)
                }
                2 -> {
                    // mainteInfoList
                    mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoSet = true
                }
                3 -> {
                    // partialMainteInfo
                    partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfoSet = true
                }
                4 -> {
                    // replaceResultCode
                    replaceResultCode = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The instance is built with the no-argument constructor and then filled in; the result
        // and replaceResultCode fields fall back to whatever the new instance already holds when
        // their keys were missing.
        val result_ = GetUnlimitedResultResponse()
        if (retrievedDataSet) {
            result_.retrievedData = retrievedData
        }
        result_.result = result ?: result_.result
        if (mainteInfoSet) {
            result_.mainteInfoList = mainteInfoList
        }
        if (partialMainteInfoSet) {
            result_.partialMainteInfo = partialMainteInfo
        }
        result_.replaceResultCode = replaceResultCode ?: result_.replaceResultCode
        return result_
    }

    override fun toJson(writer: JsonWriter, value: GetUnlimitedResultResponse?) {
        if (value == null) {
            // Only non-null values are written; a null value throws unless the adapter is wrapped
            // with nullSafe().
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
