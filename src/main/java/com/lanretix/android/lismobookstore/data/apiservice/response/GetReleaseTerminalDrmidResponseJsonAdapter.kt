/*
 * Reads and writes GetReleaseTerminalDrmidResponse as a JSON object through Moshi. It keeps one
 * delegate adapter per field, each created once from the Moshi instance. fromJson walks the keys
 * and notes which ones it has seen. Only those keys overwrite the matching properties of a
 * default-constructed response, so keys left out of the JSON keep their constructor values. toJson
 * always emits all five keys in one fixed order.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetReleaseTerminalDrmidResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetReleaseTerminalDrmidResponse>() {

    /**
     * The position of each name here is the branch number in fromJson's when, so both must change
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("retrievedData", "result",
            "mainteInfo", "partialMainteInfo", "replaceResultCode")

    private val nullableRetrievedDataAdapter: JsonAdapter<GetReleaseTerminalDrmidResponse.RetrievedData?> =
            moshi.adapter(GetReleaseTerminalDrmidResponse.RetrievedData::class.java, emptySet(),
                    "retrievedData")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "result")

    /**
     * The property is called mainteInfoList, but it is read from and written to the JSON key
     * mainteInfo.
     */
    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    CoreApiResponse.MainteInfo::class.java), emptySet(), "mainteInfoList")

    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
            moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java, emptySet(),
                    "partialMainteInfo")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "replaceResultCode")

    override fun toString(): String {
        // 53 is the length of the text built: a 21-character prefix, the 31-character class name
        // and ')'.
        return StringBuilder(53).run {
            append("GeneratedJsonAdapter(").append("GetReleaseTerminalDrmidResponse").append(')')
            toString()
        }
    }

    override fun fromJson(reader: JsonReader): GetReleaseTerminalDrmidResponse {
        // Each field has a value slot and a Set flag. A key given as JSON null still sets its
        // flag, so a nullable property becomes null. A missing key leaves the property untouched.
        var retrievedData: GetReleaseTerminalDrmidResponse.RetrievedData? = null
        var retrievedDataSet = false

        var result: String? = null
        var resultSet = false

        var mainteInfo: List<CoreApiResponse.MainteInfo>? = null
        var mainteInfoSet = false

        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var partialMainteInfoSet = false

        var replaceResultCode: Int? = null
        var replaceResultCodeSet = false
        reader.beginObject()
        // Repeated keys are simply reassigned, so the last occurrence wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {

                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedDataSet = true
                }

                1 -> {
                    result = stringAdapter.fromJson(reader)
                    // result is a non-null String, so an explicit JSON null stops the parse with
                    // an error that names the field and the reader path.
                    if (result == null) {
                        throw Util.unexpectedNull("result", "result", reader)
                    }
                    resultSet = true
                }

                2 -> {
                    mainteInfo = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoSet = true
                }

                3 -> {
                    partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfoSet = true
                }

                4 -> {
                    replaceResultCode = intAdapter.fromJson(reader)
                    // An explicit null for replaceResultCode also stops the parse.
                    if (replaceResultCode == null) {
                        throw Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)
                    }
                    replaceResultCodeSet = true
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()


        // For example, {"replaceResultCode":3} assigns only replaceResultCode, and the other four
        // properties keep the constructor's defaults.
        val result1 = GetReleaseTerminalDrmidResponse()
        if (retrievedDataSet) {
            result1.retrievedData = retrievedData
        }
        result1.result = if (resultSet) result!! else result1.result
        if (mainteInfoSet) {
            result1.mainteInfoList = mainteInfo
        }
        if (partialMainteInfoSet) {
            result1.partialMainteInfo = partialMainteInfo
        }
        // The !! is guarded: replaceResultCodeSet becomes true only after a non-null value was
        // read.
        result1.replaceResultCode = if (replaceResultCodeSet) replaceResultCode!! else result1.replaceResultCode
        return result1
    }

    override fun toJson(writer: JsonWriter, value_: GetReleaseTerminalDrmidResponse?) {
        // A null response is refused. A null-writing adapter comes from nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All five keys are written, even when a nullable property is null, in the same names that
        // fromJson accepts.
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
