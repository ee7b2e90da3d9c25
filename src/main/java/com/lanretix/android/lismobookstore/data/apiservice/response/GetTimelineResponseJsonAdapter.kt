/*
 * Reads and writes GetTimelineResponse with Moshi: the constructor asks the Moshi instance for one
 * delegate adapter per field type, fromJson walks the object matching names by their position in
 * options, and toJson writes the same five fields back. Values are gathered in locals and copied
 * onto a freshly constructed response only at the end, so keys absent from the JSON leave that
 * instance's own defaults in place. The JSON key mainteInfo maps to the mainteInfoList property.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse.MainteInfo
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse.PartialMainteInfo
import com.lanretix.android.lismobookstore.data.apiservice.response.GetTimelineResponse.RetrievedData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetTimelineResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetTimelineResponse>() {
    /**
     * Each name's index here is the selectName result handled in fromJson, so reordering these
     * strings requires renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("retrievedData", "result",
            "mainteInfo", "partialMainteInfo", "replaceResultCode")

    private val nullableRetrievedDataAdapter: JsonAdapter<RetrievedData?> =
            moshi.adapter<RetrievedData?>(RetrievedData::class.java, emptySet(), "retrievedData")

    /**
     * fromJson turns a null read through this adapter into an unexpectedNull error instead of
     * storing it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "result")

    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<MainteInfo>?> =
            moshi.adapter<List<MainteInfo>?>(Types.newParameterizedType(List::class.java,
            MainteInfo::class.java), emptySet(), "mainteInfoList")

    private val nullablePartialMainteInfoAdapter: JsonAdapter<PartialMainteInfo?> =
            moshi.adapter<PartialMainteInfo?>(PartialMainteInfo::class.java, emptySet(),
            "partialMainteInfo")

    /**
     * Uses the primitive int type; a JSON null for replaceResultCode ends in an error rather than
     * a null value.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "replaceResultCode")

    /**
     * Capacity 41 is the exact length of GeneratedJsonAdapter(GetTimelineResponse): 21 + 19 + 1
     * characters.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("GetTimelineResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): GetTimelineResponse {
        reader.beginObject()
        var retrievedData: RetrievedData? = null
        var result: String? = null
        var mainteInfoList: List<MainteInfo>? = null
        var partialMainteInfo: PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        // The _set flags tell an explicit JSON null apart from an absent key for the three
        // nullable fields; result and replaceResultCode need none because a null for them never
        // gets through.
        var retrievedData_set = false
        var mainteInfoList_set = false
        var partialMainteInfo_set = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedData_set = true
                }
                1 -> {
                    result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
                            "result", reader)

                }
                2 -> {
                    mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoList_set = true
                }
                3 -> {
                    partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfo_set = true
                }
                4 -> replaceResultCode = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetTimelineResponse().apply {
            if (retrievedData_set)  this.retrievedData = retrievedData
            // An absent key keeps the value the response was constructed with; for example, JSON
            // {"result":"x"} sets result to x and keeps the default replaceResultCode.
            this.result = result ?: this.result
            if (mainteInfoList_set) this.mainteInfoList = mainteInfoList
            if (partialMainteInfo_set) this.partialMainteInfo = partialMainteInfo
            this.replaceResultCode = replaceResultCode ?: this.replaceResultCode
        }
    }

    override fun toJson(writer: JsonWriter, value_: GetTimelineResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes every field under the same key names fromJson accepts, so the output can be read
        // back by this adapter.
        writer.beginObject()
        writer.name("retrievedData")
        nullableRetrievedDataAdapter.toJson(writer, value_!!.retrievedData)
        writer.name("result")
        stringAdapter.toJson(writer, value_!!.result)
        writer.name("mainteInfo")
        nullableListOfMainteInfoAdapter.toJson(writer, value_!!.mainteInfoList)
        writer.name("partialMainteInfo")
        nullablePartialMainteInfoAdapter.toJson(writer, value_!!.partialMainteInfo)
        writer.name("replaceResultCode")
        intAdapter.toJson(writer, value_!!.replaceResultCode)
        writer.endObject()
    }
}
