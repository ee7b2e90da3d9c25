/*
 * Reads and writes the ranking response as a JSON object with two keys, "rankingInfo" and
 * "result", passing the list and the string to adapters obtained from the Moshi instance given at
 * construction. fromJson gathers values into locals while it scans the object, then builds a fresh
 * GetRankingResponse and copies over only the keys that appeared, while toJson always emits both
 * keys in the same order.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GetRankingResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GetRankingResponse>() {
    /**
     * Order matters here: selectName returns the position of the matched name in this list, so
     * index 0 must stay "rankingInfo" and index 1 must stay "result" to match the branches in
     * fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("rankingInfo",
            "result")

    private val nullableListOfRankingInfoAdapter:
            JsonAdapter<List<GetRankingResponse.RankingInfo>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            GetRankingResponse.RankingInfo::class.java), emptySet(), "rankingInfo")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "result")

    override fun toString(): String =
        buildString(40) {
            append("GeneratedJsonAdapter(").append("GetRankingResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): GetRankingResponse {
        var rankingInfo: List<GetRankingResponse.RankingInfo>? = null
        var resultValue: String? = null
        // These flags tell an absent key apart from one sent as null; an explicit null still
        // overwrites the property, while an absent key leaves the value the new object starts
        // with.
        var rankingInfoSet = false
        var resultSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    rankingInfo = nullableListOfRankingInfoAdapter.fromJson(reader)
                    rankingInfoSet = true
                }
                1 -> {
                    resultValue = nullableStringAdapter.fromJson(reader)
                    resultSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = GetRankingResponse()
        if (rankingInfoSet) {
            result.rankingInfo = rankingInfo
        }
        if (resultSet) {
            result.result = resultValue
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value: GetRankingResponse?) {
        // Null is refused outright, so callers that need null handling must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rankingInfo")
        nullableListOfRankingInfoAdapter.toJson(writer, value.rankingInfo)
        writer.name("result")
        nullableStringAdapter.toJson(writer, value.result)
        writer.endObject()
    }
}
