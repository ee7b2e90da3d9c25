/*
 * Reads and writes GetTopDisplayItemResponse with Moshi: fromJson matches keys by their index in
 * options, stores each read value together with a flag, and copies only the flagged ones onto a
 * new response, so missing keys keep the defaults. All three fields use nullable adapters, so a
 * JSON null is stored as null instead of raising an error. toJson writes the same three keys back.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GetTopDisplayItemResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetTopDisplayItemResponse>() {
    /**
     * mRawData is matched as a JSON key too, so an incoming mRawData key fills that field
     * directly.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mRawData",
            "topDisplayItemInfo", "result")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "mRawData")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "mDisplayItemInfoList")

    /**
     * 47 is the exact length of GeneratedJsonAdapter(GetTopDisplayItemResponse): 21 + 25 + 1
     * characters.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("GetTopDisplayItemResponse").append(')') }

    override fun fromJson(reader: JsonReader): GetTopDisplayItemResponse {
        reader.beginObject()
        var mRawData: String? = null
        var mDisplayItemInfoList: List<String>? = null
        var result: String? = null
        var mRawData_set = false
        var mDisplayItemInfoList_set = false
        var result_set = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    mRawData = nullableStringAdapter.fromJson(reader)
                    mRawData_set = true
                }
                1 -> {
                    mDisplayItemInfoList = nullableListOfStringAdapter.fromJson(reader)
                    mDisplayItemInfoList_set = true
                }
                2 -> {
                    // result reuses the nullable String adapter, so a JSON null is assigned as
                    // null rather than rejected.
                    result = nullableStringAdapter.fromJson(reader)
                    result_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetTopDisplayItemResponse().apply {
            if (mRawData_set) this.mRawData = mRawData
            if (mDisplayItemInfoList_set) this.mDisplayItemInfoList = mDisplayItemInfoList
            if (result_set) this.result = result
        }
    }

    /**
     * A null response is rejected with NullPointerException rather than written as a JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: GetTopDisplayItemResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mRawData")
        nullableStringAdapter.toJson(writer, value_!!.mRawData)
        writer.name("topDisplayItemInfo")
        nullableListOfStringAdapter.toJson(writer, value_!!.mDisplayItemInfoList)
        writer.name("result")
        nullableStringAdapter.toJson(writer, value_!!.result)
        writer.endObject()
    }
}
