/*
 * Reads and writes a GetUserAttributeResponse as a JSON object with five keys, handing each value
 * to a child adapter taken from the Moshi instance at construction. fromJson finds each key's
 * index through a prebuilt options table and gathers the values in locals. It then copies them
 * onto a freshly built instance, so any key that was not sent leaves that property's default in
 * place. toJson writes all five keys in a fixed order, and the property mainteInfoList travels
 * under the JSON key mainteInfo.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetUserAttributeResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GetUserAttributeResponse>() {
    /**
     * The index order here is what the when branches in fromJson rely on, from retrievedData at 0
     * to replaceResultCode at 4; reordering this list without renumbering those branches would
     * send values to the wrong property.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("retrievedData", "result", "mainteInfo", "partialMainteInfo", "replaceResultCode")

    private val nullableRetrievedDataAdapter: JsonAdapter<GetUserAttributeResponse.RetrievedData?> =
        moshi.adapter(
            GetUserAttributeResponse.RetrievedData::class.java,
            emptySet(),
            "retrievedData"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "result"
        )

    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                CoreApiResponse.MainteInfo::class.java
            ),
            emptySet(),
            "mainteInfoList"
        )

    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
        moshi.adapter(
            CoreApiResponse.PartialMainteInfo::class.java,
            emptySet(),
            "partialMainteInfo"
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.java,
            emptySet(),
            "replaceResultCode"
        )

    override fun toString(): String {
        // Capacity 46 is the exact length of the text built below: 21 characters for the prefix
        // with its opening parenthesis, 24 for the class name and 1 for the closing parenthesis.
        val sb = StringBuilder(46)
        sb.append("GeneratedJsonAdapter(").append("GetUserAttributeResponse").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): GetUserAttributeResponse {
        reader.beginObject()
        // Each nullable property pairs its value with a _set flag, because null alone cannot tell
        // a key sent as JSON null from a key never sent; only the first case should overwrite the
        // default.
        var retrievedData: GetUserAttributeResponse.RetrievedData? = null
        var retrievedData_set = false
        // result and replaceResultCode need no flag: a JSON null for either throws below, so a
        // null local can only mean the key was absent.
        var result: String? = null
        var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var mainteInfoList_set = false
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var partialMainteInfo_set = false
        var replaceResultCode: Int? = null
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for any other key; a key repeated
            // in the object is read again and the later value wins.
            when (reader.selectName(options)) {
                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedData_set = true
                }
                1 -> {
                    // If the delegate yields null, a JsonDataException naming the key and the
                    // reader path is thrown instead of building a response with no result.
                    result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                }
                2 -> {
                    mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoList_set = true
                }
                3 -> {
                    partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfo_set = true
                }
                4 -> {
                    replaceResultCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val _result = GetUserAttributeResponse()
        if (retrievedData_set) {
            _result.retrievedData = retrievedData
        }
        // When result was absent, the elvis keeps the instance's existing value; for example an
        // object holding only retrievedData leaves result and replaceResultCode at their defaults.
        _result.result = result ?: _result.result
        if (mainteInfoList_set) {
            _result.mainteInfoList = mainteInfoList
        }
        if (partialMainteInfo_set) {
            _result.partialMainteInfo = partialMainteInfo
        }
        _result.replaceResultCode = replaceResultCode ?: _result.replaceResultCode
        return _result
    }

    override fun toJson(writer: JsonWriter, value_: GetUserAttributeResponse?) {
        // This adapter rejects a null response itself, so callers that may pass null must use the
        // nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys go out in the same order as options, and mainteInfoList is written under mainteInfo
        // so that the output reads back through fromJson.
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
