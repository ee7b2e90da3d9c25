/*
 * Turns a JSON object into a GetNewPublicationListResponse and back with Moshi. The constructor
 * resolves one child adapter per field from the given Moshi. fromJson walks the object key by key,
 * sends each recognised key to its adapter through the index that options assigns, and then copies
 * the values onto a newly built response. toJson writes the same five keys in a fixed order, so
 * the keys it emits are the ones fromJson accepts.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetNewPublicationListResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetNewPublicationListResponse>() {

    /**
     * The position of each name here is the index selectName returns in fromJson, so reordering
     * this list means renumbering the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "retrievedData", "result", "mainteInfo", "partialMainteInfo", "replaceResultCode"
    )
    private val nullableRetrievedDataAdapter: JsonAdapter<GetNewPublicationListResponse.RetrievedData?> =
        moshi.adapter(
            GetNewPublicationListResponse.RetrievedData::class.java,
            emptySet(), "retrievedData"
        )
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "result"
    )
    /**
     * The JSON key is mainteInfo but the response property is mainteInfoList; the third argument
     * here names the property, not the key.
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
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.java,
        emptySet(), "replaceResultCode"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "GetNewPublicationListResponse" + ")"
    }

    override fun fromJson(reader: JsonReader): GetNewPublicationListResponse {
        reader.beginObject()
        var retrievedData: GetNewPublicationListResponse.RetrievedData? = null
        // The ...Set flags separate an absent key from one sent as null. With the flag set, an
        // explicit null overwrites the response's default; an absent key leaves that default in
        // place.
        var retrievedDataSet = false
        var result: String? = null
        var mainteInfo: List<CoreApiResponse.MainteInfo>? = null
        var mainteInfoSet = false
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var partialMainteInfoSet = false
        var replaceResultCode: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedDataSet = true
                }
                1 -> {
                    result = stringAdapter.fromJson(reader)
                    // result and replaceResultCode may not be null when present: a JSON null
                    // aborts parsing with an exception naming the field, while a missing key is
                    // tolerated.
                    if (null == result) {
                        throw Util.unexpectedNull("result", "result", reader)
                    }
                }
                2 -> {
                    mainteInfo = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoSet = true
                }
                3 -> {
                    partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfoSet = true
                }
                4 -> {
                    replaceResultCode = intAdapter.fromJson(reader)
                    if (null == replaceResultCode) {
                        throw Util.unexpectedNull(
                            "replaceResultCode", "replaceResultCode", reader
                        )
                    }
                }
                -1 -> {
                    // Unrecognised keys are consumed and dropped so that extra fields in the
                    // payload do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The response comes from its no-argument constructor and is then filled in, so any field
        // not applied below keeps whatever default that constructor sets. A repeated key ends up
        // with the last value read.
        val response = GetNewPublicationListResponse()
        if (retrievedDataSet) {
            response.retrievedData = retrievedData
        }
        // For example, {"result":"0"} sets result to "0" and leaves replaceResultCode at its
        // default, because the elvis falls back to the current value.
        response.result = result ?: response.result
        if (mainteInfoSet) {
            response.mainteInfoList = mainteInfo
        }
        if (partialMainteInfoSet) {
            response.partialMainteInfo = partialMainteInfo
        }
        response.replaceResultCode = replaceResultCode ?: response.replaceResultCode
        return response
    }

    override fun toJson(writer: JsonWriter, value_: GetNewPublicationListResponse?) {
        // Writing a null response is refused; callers that need null output must wrap this adapter
        // with nullSafe().
        if (null == value_) {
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
