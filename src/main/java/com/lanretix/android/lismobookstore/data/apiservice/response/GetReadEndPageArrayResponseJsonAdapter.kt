/*
 * Converts GetReadEndPageArrayResponse to and from a JSON object with five keys: the list of
 * read-end-page entries plus "result", "mainteInfo", "partialMainteInfo" and "replaceResultCode".
 * Each key is parsed by its own adapter taken from Moshi at construction, and the values are held
 * in locals until the object closes. Only then is a new response built. Nullable fields are copied
 * when their key appeared, and "result" and "replaceResultCode" are copied only when non-null,
 * because a JSON null for either of those two aborts parsing. toJson writes all five keys in one
 * fixed order.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetReadEndPageArrayResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GetReadEndPageArrayResponse>() {
    /**
     * The indices of this list drive the branches in fromJson, from 0 for retrievedData through 4
     * for replaceResultCode; the JSON key "mainteInfo" is read into the mainteInfoList property.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("retrievedData",
            "result",
            "mainteInfo",
            "partialMainteInfo",
            "replaceResultCode")

    private val nullableListOfRetrievedDataAdapter:
            JsonAdapter<List<GetReadEndPageResponse.RetrievedData>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            GetReadEndPageResponse.RetrievedData::class.java),
            emptySet(),
            "retrievedData")

    /**
     * This is a non-null adapter, so a JSON null under "result" makes fromJson throw instead of
     * storing null.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "result")

    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CoreApiResponse.MainteInfo::class.java),
            emptySet(), "mainteInfoList")

    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
        moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java, emptySet(), "partialMainteInfo")

    /**
     * This uses the primitive int type, so a null replaceResultCode in the JSON is rejected in
     * fromJson.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!,
            emptySet(),
            "replaceResultCode")

    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter(").append("GetReadEndPageArrayResponse")
                .append(')')
        }

    override fun fromJson(reader: JsonReader): GetReadEndPageArrayResponse {
        var retrievedData: List<GetReadEndPageResponse.RetrievedData>? = null
        var resultValue: String? = null
        var mainteInfoListValue: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfoValue: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCodeValue: Int? = null
        var retrievedDataSet = false
        // No flag exists for result or replaceResultCode, because their locals can stay null only
        // when their key is absent.
        var mainteInfoListSet = false
        var partialMainteInfoSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    retrievedData = nullableListOfRetrievedDataAdapter.fromJson(reader)
                    retrievedDataSet = true
                }
                1 -> {
                    // Util.unexpectedNull builds an exception that names the property, the JSON
                    // key and the reader's current path.
                    resultValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
                        "result", reader)
                }
                2 -> {
                    mainteInfoListValue = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoListSet = true
                }
                3 -> {
                    partialMainteInfoValue = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfoSet = true
                }
                4 -> {
                    replaceResultCodeValue = intAdapter.fromJson(reader)
                    if (replaceResultCodeValue == null) {
                        throw Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = GetReadEndPageArrayResponse()
        if (retrievedDataSet) {
            result.retrievedData = retrievedData
        }
        // When "result" never appeared, the Elvis operator keeps the property's starting value
        // instead of writing null.
        result.result = resultValue ?: result.result
        if (mainteInfoListSet) {
            result.mainteInfoList = mainteInfoListValue
        }
        if (partialMainteInfoSet) {
            result.partialMainteInfo = partialMainteInfoValue
        }
        // The same rule applies here: a payload that carries only "result" leaves
        // replaceResultCode at the value the new object starts with.
        result.replaceResultCode = replaceResultCodeValue ?: result.replaceResultCode
        return result
    }

    override fun toJson(writer: JsonWriter, value: GetReadEndPageArrayResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("retrievedData")
        nullableListOfRetrievedDataAdapter.toJson(writer, value.retrievedData)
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
