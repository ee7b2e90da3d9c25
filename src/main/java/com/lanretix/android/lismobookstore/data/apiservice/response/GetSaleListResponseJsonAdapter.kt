/*
 * Reads and writes GetSaleListResponse JSON with Moshi, covering its own retrievedData plus the
 * four fields it takes from CoreApiResponse. fromJson walks the object once, sending each known
 * key to a child adapter and skipping unknown ones. It then builds a fresh GetSaleListResponse and
 * copies in only the values that appeared. toJson writes the five keys in a fixed order. The child
 * adapters are built once, from the Moshi passed to the constructor, and every later call reuses
 * them.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetSaleListResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetSaleListResponse>() {
    /**
     * Key order here fixes the index that selectName returns: 0 is retrievedData and 4 is
     * replaceResultCode. The JSON key mainteInfo fills the mainteInfoList property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("retrievedData", "result", "mainteInfo",
            "partialMainteInfo", "replaceResultCode")

    private val nullableRetrievedDataAdapter: JsonAdapter<GetSaleListResponse.RetrievedData?> =
            moshi.adapter(GetSaleListResponse.RetrievedData::class.java, emptySet(), "retrievedData")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "result")

    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> = moshi.adapter(Types.newParameterizedType(List::class.java, CoreApiResponse.MainteInfo::class.java),
            emptySet(), "mainteInfoList")

    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
            moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java, emptySet(), "partialMainteInfo")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "replaceResultCode")

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "GetSaleListResponse" + ")"
    }

    override fun fromJson(reader: JsonReader): GetSaleListResponse? {
        var retrievedData: GetSaleListResponse.RetrievedData? = null
        var result: String? = null
        var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        // These flags tell an explicit JSON null apart from a missing key, so only keys that are
        // actually present overwrite the defaults of the new object.
        var retrievedData_isSet: Boolean = false
        var mainteInfoList_isSet: Boolean = false
        var partialMainteInfo_isSet: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                    0 -> {
                        retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                        retrievedData_isSet = true
                    }
                    1 -> {
                        // An explicit null throws because the property is non-null, while an
                        // absent key just leaves result unassigned here.
                        result =
                                stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
                                        "result", reader)
                    }
                    2 -> {
                        mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
                        mainteInfoList_isSet = true
                    }
                    3 -> {
                        partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                        partialMainteInfo_isSet = true
                    }
                    4 -> {
                        replaceResultCode =
                                intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("replaceResultCode",
                                        "replaceResultCode", reader)
                    }
                    -1 -> {
                        // Unknown keys are consumed with their whole value so the reader stays
                        // lined up on the next name.
                        reader.skipName()
                        reader.skipValue()
                    }
            }
        }
        reader.endObject()
        return GetSaleListResponse().apply {
            if (retrievedData_isSet) {
                this.retrievedData = retrievedData
            }
            // result and replaceResultCode keep the constructor defaults when their key was
            // absent. A null cannot reach this point, because it would have thrown while reading.
            this.result = result ?: this.result
            if (mainteInfoList_isSet) {
                this.mainteInfoList = mainteInfoList
            }
            if (partialMainteInfo_isSet) {
                this.partialMainteInfo = partialMainteInfo
            }
            this.replaceResultCode = replaceResultCode ?: this.replaceResultCode
        }
    }

    override fun toJson(writer: JsonWriter, value_: GetSaleListResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes the keys in the same order as options. Whether null values appear in the output
        // depends on the writer's serializeNulls setting.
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
