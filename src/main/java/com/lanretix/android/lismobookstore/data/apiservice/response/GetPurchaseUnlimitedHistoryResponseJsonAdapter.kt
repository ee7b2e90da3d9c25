/*
 * Converts a JSON object with the keys retrievedData, result, mainteInfo, partialMainteInfo and
 * replaceResultCode to and from GetPurchaseUnlimitedHistoryResponse. The constructor asks Moshi
 * once for one child adapter per field. fromJson and toJson then reuse those adapters: reading
 * matches each key against a fixed name table, and writing emits the same five keys in a fixed
 * order.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class GetPurchaseUnlimitedHistoryResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetPurchaseUnlimitedHistoryResponse>() {
    /**
     * The position of each name is the index selectName returns in fromJson, so reordering this
     * list without changing the when branches would store values in the wrong property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "retrievedData", "result", "mainteInfo", "partialMainteInfo",
        "replaceResultCode"
    )

    private val nullableRetrievedDataAdapter:
            JsonAdapter<GetPurchaseUnlimitedHistoryResponse.RetrievedData?> =
        moshi.adapter(
            GetPurchaseUnlimitedHistoryResponse.RetrievedData::class.java,
            emptySet(), "retrievedData"
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "result"
    )

    /**
     * Serves the JSON key mainteInfo even though it fills the mainteInfoList property; the last
     * argument is only the field name Moshi reports.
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
     * The capacity 57 is exactly the built length: 21 characters of prefix, 35 of class name and 1
     * closing parenthesis.
     */
    override fun toString(): String = buildString(57) {
        append("GeneratedJsonAdapter(").append("GetPurchaseUnlimitedHistoryResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): GetPurchaseUnlimitedHistoryResponse {

        // Properties start from the no-arg constructor, so missing keys keep those values and a
        // repeated key keeps its last value. A null result or replaceResultCode throws, naming the
        // field and reader path.
        return GetPurchaseUnlimitedHistoryResponse().also { result ->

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
                        // selectName returned -1 without consuming the unknown name, so the name
                        // and then its value are both skipped.
                        reader.skipName()
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
        }
    }

    override fun toJson(writer: JsonWriter, value: GetPurchaseUnlimitedHistoryResponse?) {
        // A null argument is refused here; callers wanting null output wrap this adapter with
        // nullSafe().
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
        // The property mainteInfoList goes out under the key mainteInfo, mirroring option index 2
        // in fromJson.
        writer.name("mainteInfo")
        nullableListOfMainteInfoAdapter.toJson(writer, value.mainteInfoList)
        writer.name("partialMainteInfo")
        nullablePartialMainteInfoAdapter.toJson(writer, value.partialMainteInfo)
        writer.name("replaceResultCode")
        intAdapter.toJson(writer, value.replaceResultCode)
        writer.endObject()
    }
}
