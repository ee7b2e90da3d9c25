/*
 * Converts GetReadStatusArrayResponse to and from JSON with Moshi, where retrievedData is a list
 * of GetReadStatusResponse.RetrievedData items rather than one object. Parsing collects values
 * into locals chosen by selectName index, then builds a new response and assigns only what
 * arrived. Writing emits the five keys in the same order as the options table. Moshi supplies the
 * adapter that decodes each list element.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetReadStatusArrayResponseJsonAdapter
constructor(
        moshi: Moshi
) : JsonAdapter<GetReadStatusArrayResponse>() {
    // This order fixes indexes 0 to 4 in fromJson; reordering it without updating the when
    // branches would route values into the wrong fields.
    private val options: JsonReader.Options = JsonReader.Options.of("retrievedData",
            "result",
            "mainteInfo",
            "partialMainteInfo",
            "replaceResultCode")

    // Built from a List parameterized type so Moshi resolves an element adapter for RetrievedData;
    // an empty JSON array gives an empty list and a JSON null gives null.
    private val nullableListOfRetrievedDataAdapter: JsonAdapter<List<GetReadStatusResponse.RetrievedData>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    GetReadStatusResponse.RetrievedData::class.java), emptySet(),
                    "retrievedData")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "result")

    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    CoreApiResponse.MainteInfo::class.java), emptySet(), "mainteInfoList")

    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
            moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java,
                    emptySet(), "partialMainteInfo")

    // Uses the primitive int type, so the key must hold a JSON number that fits in an Int or the
    // parse fails.
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
            emptySet(), "replaceResultCode")

    // 48 is the exact result length: 21 for "GeneratedJsonAdapter(", 26 for the type name and 1
    // for the closing parenthesis.
    override fun toString(): String {
        return StringBuilder(48).append("GeneratedJsonAdapter(").append("GetReadStatusArrayResponse").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): GetReadStatusArrayResponse {
        var retrievedData: List<GetReadStatusResponse.RetrievedData>? = null
        var result: String? = null
        var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        // For these three fields, {"mainteInfo":null} sets mainteInfoList to null, while leaving
        // the key out keeps whatever the constructor set.
        var retrievedData_set = false
        var mainteInfoList_set = false
        var partialMainteInfo_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    retrievedData = nullableListOfRetrievedDataAdapter.fromJson(reader)
                    retrievedData_set = true
                }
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
                // A JSON null here throws rather than falling back, so replaceResultCode is either
                // read as a number or keeps its inherited value when the key is missing.
                4 -> replaceResultCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("replaceResultCode",
                        "replaceResultCode", reader)
                -1 -> {
                    // Unknown keys are skipped name and value together, so extra server fields,
                    // nested or not, do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetReadStatusArrayResponse(
                ).apply {

            if (retrievedData_set) {
                this.retrievedData = retrievedData
            }
            // A null local here means the key never arrived, because a null value already threw
            // above, so the inherited value is kept.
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

    override fun toJson(writer: JsonWriter, value_: GetReadStatusArrayResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("retrievedData")
        nullableListOfRetrievedDataAdapter.toJson(writer, value_.retrievedData)
        writer.name("result")
        stringAdapter.toJson(writer, value_.result)
        // The written key is "mainteInfo" although the property is mainteInfoList, matching what
        // fromJson reads.
        writer.name("mainteInfo")
        nullableListOfMainteInfoAdapter.toJson(writer, value_.mainteInfoList)
        writer.name("partialMainteInfo")
        nullablePartialMainteInfoAdapter.toJson(writer, value_.partialMainteInfo)
        writer.name("replaceResultCode")
        intAdapter.toJson(writer, value_.replaceResultCode)
        writer.endObject()
    }
}
