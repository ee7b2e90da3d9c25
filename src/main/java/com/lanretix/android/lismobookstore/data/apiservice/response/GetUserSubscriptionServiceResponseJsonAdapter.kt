/*
 * Converts GetUserSubscriptionServiceResponse to and from JSON objects with Moshi, using one
 * delegate adapter per field. fromJson matches each key against options and decodes known keys
 * through their delegates while skipping all others. It then copies the values into a freshly
 * constructed response, keeping that response's defaults for keys that were absent. toJson writes
 * the five keys in a fixed order from the object's properties. The key positions in options must
 * stay in step with the numeric branches in fromJson.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetUserSubscriptionServiceResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetUserSubscriptionServiceResponse>() {
    /**
     * Order matters: selectName returns the index of the matched name, from 0 for "retrievedData"
     * to 4 for "replaceResultCode", and -1 for any other key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("retrievedData", "result", "mainteInfo", "partialMainteInfo",
            "replaceResultCode")

    private val nullableRetrievedDataAdapter:
        JsonAdapter<GetUserSubscriptionServiceResponse.RetrievedData?> =
        moshi.adapter(GetUserSubscriptionServiceResponse.RetrievedData::class.java,
            emptySet(), "retrievedData")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "result")

    /**
     * The JSON key is "mainteInfo", but the response property this fills and reads is
     * mainteInfoList.
     */
    private val nullableListOfMainteInfoAdapter:
        JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            CoreApiResponse.MainteInfo::class.java), emptySet(),
            "mainteInfoList")

    private val nullablePartialMainteInfoAdapter:
        JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
        moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java,
            emptySet(), "partialMainteInfo")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "replaceResultCode")

    override fun toString(): String =
        buildString(56) {
            append("GeneratedJsonAdapter(").append("GetUserSubscriptionServiceResponse")
            append(')')
        }

    override fun fromJson(reader: JsonReader): GetUserSubscriptionServiceResponse {
        var retrievedData: GetUserSubscriptionServiceResponse.RetrievedData? = null
        var result: String? = null
        var mainteInfo: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        // These flags tell an explicit JSON null apart from an absent key for the three nullable
        // fields. {"retrievedData":null} sets the property to null, while an object without that
        // key leaves the default from the constructor.
        var retrievedDataSet: Boolean = false
        var mainteInfoSet: Boolean = false
        var partialMainteInfoSet: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedDataSet = true
                }
                1 -> {
                    // A JSON null here throws JsonDataException naming "result" instead of being
                    // treated as a missing key.
                    result = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("result", "result", reader)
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
                            ?: throw Util.unexpectedNull("replaceResultCode",
                                    "replaceResultCode", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be consumed as well, or the reader would sit on a value when
                    // the loop next expects a name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For result and replaceResultCode, a null local can only mean the key was missing, since
        // an explicit null already threw. The elvis therefore keeps the property's existing value.
        return GetUserSubscriptionServiceResponse().apply {
            if (retrievedDataSet)
                this.retrievedData = retrievedData
            this.result = result ?: this.result
            if (mainteInfoSet)
                this.mainteInfoList = mainteInfo
            if (partialMainteInfoSet)
                this.partialMainteInfo = partialMainteInfo
            this.replaceResultCode = replaceResultCode ?: this.replaceResultCode
        }
    }

    /**
     * Null input is rejected here; callers that need null support wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: GetUserSubscriptionServiceResponse?) {
        if (value_ == null) {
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
