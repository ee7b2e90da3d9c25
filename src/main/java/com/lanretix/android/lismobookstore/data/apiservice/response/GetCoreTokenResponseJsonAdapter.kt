/*
 * Converts GetCoreTokenResponse to and from a JSON object with five keys, using one Moshi adapter
 * per field, each obtained once in the constructor. fromJson reads the values into locals first.
 * It then builds a default GetCoreTokenResponse and copies over only the values the JSON actually
 * supplied, so any absent key keeps the class default. toJson always writes all five keys in a
 * fixed order, so nullable fields are written as they stand. The JSON key "mainteInfo" maps to the
 * property mainteInfoList in both directions.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.unexpectedNull

class GetCoreTokenResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetCoreTokenResponse>() {
    /**
     * The order of these names gives the indices 0 to 4 that selectName returns in fromJson, so
     * reordering them would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "retrievedData",
        "result",
        "mainteInfo",
        "partialMainteInfo",
        "replaceResultCode"
    )

    private val nullableRetrievedDataAdapter: JsonAdapter<GetCoreTokenResponse.RetrievedData?> =
        moshi.adapter(
            GetCoreTokenResponse.RetrievedData::class.java,
            emptySet(), "retrievedData"
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "result"
    )

    /**
     * The string "mainteInfoList" is only the field name Moshi uses in messages; the key actually
     * read and written is "mainteInfo".
     */
    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                CoreApiResponse.MainteInfo::class.java
            ),
            emptySet(), "mainteInfoList"
        )

    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
        moshi.adapter(
            CoreApiResponse.PartialMainteInfo::class.java,
            emptySet(), "partialMainteInfo"
        )

    /**
     * This adapter is non-nullable, so an explicit JSON null for replaceResultCode throws in
     * fromJson instead of producing null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(), "replaceResultCode"
    )

    override fun toString(): String {
        val stringBuilder = StringBuilder(42)
        stringBuilder.append("GeneratedJsonAdapter(").append("GetCoreTokenResponse")
        stringBuilder.append(')')
        return stringBuilder.toString()
    }

    override fun fromJson(reader: JsonReader): GetCoreTokenResponse {
        reader.beginObject()
        // Bit 0 marks retrievedData, bit 1 mainteInfo and bit 2 partialMainteInfo as present. This
        // separates an explicit null from a missing key: {"mainteInfo": null} sets 0x2, so
        // mainteInfoList is overwritten with null, while omitting the key keeps the default.
        var bitSetFlags = 0
        var retrievedData: GetCoreTokenResponse.RetrievedData? = null
        var result: String? = null
        var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key has its name and whole value skipped, so extra fields are
                    // ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    bitSetFlags = bitSetFlags or 0x1
                }
                1 -> result = stringAdapter.fromJson(reader) ?: throw unexpectedNull("result", "result", reader)
                2 -> {
                    mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
                    bitSetFlags = bitSetFlags or (0x1 shl 1)
                }
                3 -> {
                    partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    bitSetFlags = bitSetFlags or (0x1 shl 2)
                }
                4 -> replaceResultCode = intAdapter.fromJson(reader)
                    ?: throw unexpectedNull("replaceResultCode", "replaceResultCode", reader)
            }
        }
        reader.endObject()

        // The object is created with its no-argument constructor, so the class's own initial
        // values are the fallback for every field.
        val data = GetCoreTokenResponse()

        if ((bitSetFlags and 0x1) != 0) data.retrievedData = retrievedData
        data.result = result ?: data.result
        if ((bitSetFlags and (0x1 shl 1)) != 0) data.mainteInfoList = mainteInfoList
        if ((bitSetFlags and (0x1 shl 2)) != 0) data.partialMainteInfo = partialMainteInfo
        data.replaceResultCode = replaceResultCode ?: data.replaceResultCode
        return data
    }

    override fun toJson(writer: JsonWriter, value: GetCoreTokenResponse?) {
        if (value == null) {
            // A null response is rejected; callers that need to write null must wrap this adapter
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
