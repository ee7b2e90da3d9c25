/*
 * Reads and writes GetBookMarkResponse with Moshi, covering retrievedData plus the four fields it
 * inherits from CoreApiResponse. The constructor fetches one sub-adapter per value type from
 * Moshi, and fromJson and toJson only delegate to them. fromJson collects values into locals while
 * scanning the object, then builds the response with its no-argument constructor and copies the
 * values over it. Nullable fields are copied whenever their key appeared. result and
 * replaceResultCode are non-null, so a JSON null there is an error, while an absent key keeps the
 * class default.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetBookMarkResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetBookMarkResponse>() {

    /**
     * Positions 0 to 4 are what selectName returns and what the when branches in fromJson test, so
     * reordering one without the other mixes up fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("retrievedData", "result", "mainteInfo", "partialMainteInfo", "replaceResultCode")

    private val nullableRetrievedDataAdapter: JsonAdapter<GetBookMarkResponse.RetrievedData?> = moshi.adapter(GetBookMarkResponse.RetrievedData::class.java, emptySet(), "retrievedData")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "result")

    /**
     * The JSON key is mainteInfo, but the property, and the name used in error messages, is
     * mainteInfoList.
     */
    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> = moshi.adapter(Types.newParameterizedType(List::class.java, CoreApiResponse.MainteInfo::class.java), emptySet(), "mainteInfoList")

    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> = moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java, emptySet(), "partialMainteInfo")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "replaceResultCode")

    override fun toString(): String {
        val s = StringBuilder(41).append("GeneratedJsonAdapter(").append("GetBookMarkResponse").append(')')
        return s.toString()
    }

    override fun fromJson(reader: JsonReader): GetBookMarkResponse {
        reader.beginObject()
        var retrievedData: GetBookMarkResponse.RetrievedData? = null
        var result: String? = null
        var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        var retrievedData_isSet = false
        var mainteInfoList_isSet = false
        var partialMainteInfo_isSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped along with their value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedData_isSet = true
                }
                1 -> {
                    result = stringAdapter.fromJson(reader)
                    // A result key that is present but null stops parsing with a JsonDataException
                    // naming the field and the reader path; Util.unexpectedNull builds that
                    // exception.
                    if (result == null) {
                        throw Util.unexpectedNull("result", "result", reader)
                    }
                }
                2 -> {
                    mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoList_isSet = true
                }
                3 -> {
                    partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfo_isSet = true
                }
                4 -> {
                    replaceResultCode = intAdapter.fromJson(reader)
                    if (replaceResultCode == null) {
                        throw Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)
                    }
                }
            }
        }
        reader.endObject()
        val result_ = GetBookMarkResponse()
        if (retrievedData_isSet) {
            result_.retrievedData = retrievedData
        }
        // For example, JSON without a result key leaves the local result null here, so the default
        // set by the constructor is kept.
        result_.result = result ?: result_.result
        if (mainteInfoList_isSet) {
            result_.mainteInfoList = mainteInfoList
        }
        if (partialMainteInfo_isSet) {
            result_.partialMainteInfo = partialMainteInfo
        }
        // The same rule holds for replaceResultCode: a missing key keeps the default, and a value
        // such as 3 replaces it.
        result_.replaceResultCode = replaceResultCode ?: result_.replaceResultCode
        return result_
    }

    override fun toJson(writer: JsonWriter, value_: GetBookMarkResponse?) {
        // A null response is rejected rather than written as JSON null; callers who want null
        // written wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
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
