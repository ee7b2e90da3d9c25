/*
 * Converts GetRecommendResponse to and from JSON with Moshi, using one delegate adapter for the dt
 * object and one for the result string. fromJson reads keys until the object ends and then copies
 * them onto a default GetRecommendResponse, leaving the defaults in place for absent keys. toJson
 * always writes dt and then result.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetRecommendResponseJsonAdapter (moshi: Moshi): JsonAdapter<GetRecommendResponse>() {
    /**
     * Index 0 is dt and index 1 is result in the when of fromJson, and any other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("dt", "result")
    private val nullableDtAdapter: JsonAdapter<GetRecommendResponse.Dt?> =
            moshi.adapter<GetRecommendResponse.Dt?>(GetRecommendResponse.Dt::class.java, emptySet(), "dt")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "result")

    override fun toString(): String {
        // 42 is 21 characters for the prefix, 20 for GetRecommendResponse and 1 for the
        // parenthesis.
        return buildString(42) {
            append("GeneratedJsonAdapter(").append("GetRecommendResponse")
            .append(')')
        }
    }

    override fun fromJson(reader: JsonReader): GetRecommendResponse {
        reader.beginObject()
        var dt: GetRecommendResponse.Dt? = null
        // dtSet lets an explicit null for dt clear the property, while a missing key leaves the
        // default untouched.
        var dtSet = false
        var result: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    dt = nullableDtAdapter.fromJson(reader)
                    dtSet = true
                }
                1 -> {
                    result = stringAdapter.fromJson(reader)
                    // A JSON null for result aborts parsing with the field name and reader path,
                    // so after the loop a null result can only mean the key was absent.
                    if (result == null) {
                        throw Util.unexpectedNull("result", "result", reader)
                    }
                }
                -1 -> {
                    // Both calls are needed because selectName leaves an unmatched name unread.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetRecommendResponse().apply {
            if (dtSet) {
                this.dt = dt
            }
            this.result = result ?: this.result
        }
    }

    override fun toJson(writer: JsonWriter, value_: GetRecommendResponse?) {
        if (value_ == null) {
            // Null input is refused; wrap the adapter with nullSafe to allow it.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dt")
        nullableDtAdapter.toJson(writer, value_.dt)
        writer.name("result")
        stringAdapter.toJson(writer, value_.result)
        writer.endObject()
    }
}
