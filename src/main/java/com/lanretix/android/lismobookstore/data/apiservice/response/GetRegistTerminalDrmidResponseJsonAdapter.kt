/*
 * Converts GetRegistTerminalDrmidResponse to and from a JSON object with Moshi. Each of its five
 * fields is handled by its own adapter, which is taken from the Moshi instance once, at
 * construction. fromJson records each key's value together with a flag that says whether the key
 * appeared. It then copies only the flagged values onto a newly constructed response, so any key
 * missing from the JSON keeps that object's default. toJson writes the same five keys back in a
 * fixed order.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetRegistTerminalDrmidResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetRegistTerminalDrmidResponse>() {

    /**
     * selectName returns a key's position in this list, so this order must match the branches 0 to
     * 4 in fromJson. Reordering one without the other would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("retrievedData", "result",
            "mainteInfo", "partialMainteInfo", "replaceResultCode")

    private val nullableRetrievedDataAdapter: JsonAdapter<GetRegistTerminalDrmidResponse.RetrievedData?> =
            moshi.adapter(GetRegistTerminalDrmidResponse.RetrievedData::class.java, emptySet(),
                    "retrievedData")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "result")

    /**
     * The value is read from the JSON key mainteInfo but stored in the property mainteInfoList.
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
        // The capacity of 52 is the exact length of the built text: 21 characters for the prefix,
        // 30 for the class name and 1 for the closing parenthesis.
        return StringBuilder(52).run {
            append("GeneratedJsonAdapter(").append("GetRegistTerminalDrmidResponse").append(')')
            toString()
        }
    }

    override fun fromJson(reader: JsonReader): GetRegistTerminalDrmidResponse {
        // The flag tells an absent key apart from an explicit JSON null. An explicit null still
        // sets a nullable field to null, while an absent key leaves the field's default in place.
        var retrievedData: GetRegistTerminalDrmidResponse.RetrievedData? = null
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
        // If a key appears more than once, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {

                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedDataSet = true
                }

                1 -> {
                    result = stringAdapter.fromJson(reader)
                    // A JSON null for result throws, because the property is a non-null String.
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


        // For example, {"result":"x"} sets only result and leaves the other four properties as the
        // constructor made them.
        val result1 = GetRegistTerminalDrmidResponse()
        if (retrievedDataSet) {
            result1.retrievedData = retrievedData
        }
        // The !! cannot throw, because resultSet becomes true only after the null check has
        // passed.
        result1.result = if (resultSet) result!! else result1.result
        if (mainteInfoSet) {
            result1.mainteInfoList = mainteInfo
        }
        if (partialMainteInfoSet) {
            result1.partialMainteInfo = partialMainteInfo
        }
        result1.replaceResultCode = if (replaceResultCodeSet) replaceResultCode!! else result1.replaceResultCode
        return result1
    }

    /**
     * Callers that need to write null must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: GetRegistTerminalDrmidResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is always written. mainteInfoList goes out under the key mainteInfo, so the
        // output can be read back through fromJson.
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
