/*
 * Reads and writes GetPurchasedHistoryResponse as a JSON object with five known keys, using Moshi
 * child adapters resolved once in the constructor. fromJson dispatches each key by its index in a
 * fixed name table, and toJson writes the keys back in that same order through the same adapters.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class GetPurchasedHistoryResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetPurchasedHistoryResponse>() {
    /**
     * Index order matters: 0 to 4 here must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "retrievedData", "result", "mainteInfo", "partialMainteInfo",
        "replaceResultCode"
    )

    private val nullableRetrievedDataAdapter:
            JsonAdapter<GetPurchasedHistoryResponse.RetrievedData?> =
        moshi.adapter(
            GetPurchasedHistoryResponse.RetrievedData::class.java,
            emptySet(), "retrievedData"
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "result"
    )

    /**
     * Bound to the JSON key mainteInfo but stored in mainteInfoList; the string given last is just
     * the field name used in reports.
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

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType, emptySet(),
        "replaceResultCode"
    )

    /**
     * 49 is the exact text length: 21 for the prefix, 27 for the class name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("GetPurchasedHistoryResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): GetPurchasedHistoryResponse {

        // Only keys present in the input overwrite the constructor's values. Explicit null is kept
        // for the three nullable fields but throws for result and replaceResultCode.
        return GetPurchasedHistoryResponse().also { result ->

            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.selectName(options)) {
                    0 -> result.retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    1 -> result.result =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "result", "result", reader
                        )
                    2 -> result.mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
                    3 -> result.partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    4 -> result.replaceResultCode = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "replaceResultCode",
                            "replaceResultCode", reader
                        )
                    -1 -> {
                        // An unmatched name is left unread by selectName, so both it and its value
                        // must be skipped before the loop checks hasNext again.
                        reader.skipName()
                        reader.skipValue()
                    }
                }
            }
            // Consumes the closing brace so any enclosing parse resumes at the right token.
            reader.endObject()
        }
    }

    override fun toJson(writer: JsonWriter, value: GetPurchasedHistoryResponse?) {
        // Refuses null outright; nullSafe() is needed to emit JSON null.
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("retrievedData")
        nullableRetrievedDataAdapter.toJson(writer, value.retrievedData)
        writer.name("result")
        stringAdapter.toJson(writer, value.result)
        // Writes mainteInfoList under mainteInfo, keeping output symmetric with fromJson.
        writer.name("mainteInfo")
        nullableListOfMainteInfoAdapter.toJson(writer, value.mainteInfoList)
        writer.name("partialMainteInfo")
        nullablePartialMainteInfoAdapter.toJson(writer, value.partialMainteInfo)
        writer.name("replaceResultCode")
        intAdapter.toJson(writer, value.replaceResultCode)
        writer.endObject()
    }
}
