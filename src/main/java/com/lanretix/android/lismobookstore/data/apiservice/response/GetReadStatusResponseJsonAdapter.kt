/*
 * Converts GetReadStatusResponse to and from JSON with Moshi by handing each of five known keys to
 * a delegate adapter that is built once in the constructor. fromJson walks the object key by key
 * and collects the values in locals. It then starts from a fresh default GetReadStatusResponse and
 * overwrites only the properties whose keys appeared, so absent keys keep their defaults. toJson
 * writes the same five keys in a fixed order, and the JSON key mainteInfo is bound to the
 * mainteInfoList property in both directions.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetReadStatusResponseJsonAdapter (moshi: Moshi): JsonAdapter<GetReadStatusResponse>() {
    /**
     * The order of this list fixes the indices that selectName returns in fromJson, from 0 for
     * retrievedData to 4 for replaceResultCode, so reordering it means renumbering the when
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("retrievedData", "result",
            "mainteInfo", "partialMainteInfo", "replaceResultCode")
    private val nullableRetrievedDataAdapter: JsonAdapter<GetReadStatusResponse.RetrievedData?> =
            moshi.adapter<GetReadStatusResponse.RetrievedData?>(GetReadStatusResponse.RetrievedData::class.java,
                    emptySet(), "retrievedData")
    /**
     * This adapter and intAdapter are non-nullable, so fromJson rejects a JSON null for result or
     * replaceResultCode instead of storing it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "result")
    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
            moshi.adapter<List<CoreApiResponse.MainteInfo>?>(Types.newParameterizedType(List::class.java,
                    CoreApiResponse.MainteInfo::class.java), emptySet(), "mainteInfoList")
    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
            moshi.adapter<CoreApiResponse.PartialMainteInfo?>(CoreApiResponse.PartialMainteInfo::class.java,
                    emptySet(), "partialMainteInfo")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
            "replaceResultCode")

    override fun toString(): String {
        // 43 is the exact length of the output: 21 characters for the prefix, 21 for the type name
        // and 1 for the closing parenthesis.
        return buildString(43) {
            append("GeneratedJsonAdapter(").append("GetReadStatusResponse").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): GetReadStatusResponse {
        reader.beginObject()
        var retrievedData: GetReadStatusResponse.RetrievedData? = null
        // Each Set flag separates an absent key from an explicit JSON null, since both leave the
        // local at null; only a key that was present may overwrite the default.
        var retrievedDataSet = false
        var result: String? = null
        var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var mainteInfoListSet = false
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var partialMainteInfoSet = false
        var replaceResultCode: Int? = null
        while (reader.hasNext()) {
            // selectName returns -1 for keys not in options without consuming the name, so the -1
            // branch must skip both the name and the value to keep the reader aligned on the next
            // key.
            when (reader.selectName(options)) {
                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedDataSet = true
                }
                1 -> {
                    result = stringAdapter.fromJson(reader)
                    // A JSON null here fails with the field name and reader path instead of
                    // silently leaving result at its default.
                    if (result == null) {
                        throw Util.unexpectedNull("result", "result", reader)
                    }
                }
                2 -> {
                    mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoListSet = true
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
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // result and replaceResultCode need no flag because their branches throw on null, so a
        // null local can only mean the key was absent, and the elvis then keeps the default.
        return GetReadStatusResponse().apply {
            if (retrievedDataSet) {
                this.retrievedData = retrievedData
            }
            this.result = result ?: this.result
            if (mainteInfoListSet) {
                this.mainteInfoList = mainteInfoList
            }
            if (partialMainteInfoSet) {
                this.partialMainteInfo = partialMainteInfo
            }
            this.replaceResultCode = replaceResultCode ?: this.replaceResultCode
        }
    }

    override fun toJson(writer: JsonWriter, value_: GetReadStatusResponse?) {
        if (value_ == null) {
            // Null input is refused; a caller that may pass null needs the nullSafe wrapper that
            // the message names.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("retrievedData")
        // Nullable values are passed straight through; whether a null then shows up in the output
        // depends on the writer's serializeNulls setting.
        nullableRetrievedDataAdapter.toJson(writer, value_.retrievedData)
        writer.name("result")
        stringAdapter.toJson(writer, value_.result)
        // This is written under mainteInfo, matching the key read at index 2, not under the
        // property name.
        writer.name("mainteInfo")
        nullableListOfMainteInfoAdapter.toJson(writer, value_.mainteInfoList)
        writer.name("partialMainteInfo")
        nullablePartialMainteInfoAdapter.toJson(writer, value_.partialMainteInfo)
        writer.name("replaceResultCode")
        intAdapter.toJson(writer, value_.replaceResultCode)
        writer.endObject()
    }
}
