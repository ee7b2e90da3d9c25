/*
 * Reads and writes GetContentsObtainActualResponse with Moshi, using one adapter per property
 * type, each obtained once from the Moshi instance. fromJson walks the object's keys and decodes
 * the known ones into locals. It then copies them onto a fresh instance, so its own retrievedData
 * and the inherited CoreApiResponse fields are filled in one pass. toJson writes the same five
 * keys in a fixed order.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class GetContentsObtainActualResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetContentsObtainActualResponse>() {

    /**
     * The key order here fixes the indexes that selectName returns in fromJson: retrievedData is 0
     * and replaceResultCode is 4.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "retrievedData",
            "result",
            "mainteInfo",
            "partialMainteInfo",
            "replaceResultCode"
        )

    private val nullableRetrievedDataAdapter: JsonAdapter<GetContentsObtainActualResponse.RetrievedData?> =
        moshi.adapter(
            GetContentsObtainActualResponse.RetrievedData::class.java,
            emptySet(),
            "retrievedData"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "result")

    /**
     * The JSON key is "mainteInfo" (index 2 in options), while the property it fills is
     * mainteInfoList.
     */
    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?>
            = moshi.adapter<List<CoreApiResponse.MainteInfo>?>(
        Types.newParameterizedType(
            List::class.java,
            CoreApiResponse.MainteInfo::class.java
        ),
        emptySet(), "mainteInfoList"
    )

    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
        moshi.adapter(
            CoreApiResponse.PartialMainteInfo::class.java,
            emptySet(),
            "partialMainteInfo"
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "replaceResultCode")

    override fun toString(): String =
        buildString(53) { append("GeneratedJsonAdapter(").append("GetContentsObtainActualResponse").append(')') }

    override fun fromJson(reader: JsonReader): GetContentsObtainActualResponse? {
        var retrievedData: GetContentsObtainActualResponse.RetrievedData? = null

        var result: String? = null
        var resultMainteInfoList: List<CoreApiResponse.MainteInfo>? = null
        var resultPartialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null

        // These flags tell an explicit JSON null apart from an absent key for the nullable
        // properties: a present null clears the property, and an absent key leaves the new
        // instance's initial value.
        var retrievedDataSet = false
        var mainteInfoListSet = false
        var partialMainteInfoSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the input is decoded again, and the later value wins.
            when (reader.selectName(options)) {
                0 -> {
                    retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedDataSet = true
                }
                1 -> {
                    // result and replaceResultCode may be absent but not null; a JSON null here
                    // throws a JsonDataException naming the field.
                    result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "result", "result", reader
                    )
                }
                2 -> {
                    resultMainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoListSet = true
                }
                3 -> {
                    resultPartialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfoSet = true
                }
                4 -> {
                    replaceResultCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "replaceResultCode",
                        "replaceResultCode",
                        reader
                    )
                }

                -1 -> {
                    // Unknown keys, for which selectName returns -1, are skipped along with their
                    // values so that parsing continues at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Properties are assigned after construction because they are vars on a no-argument class.
        // For result and replaceResultCode, a missing key keeps whatever value the new instance
        // already holds.
        return GetContentsObtainActualResponse().also {
            if (retrievedDataSet) it.retrievedData = retrievedData
            it.result = result ?: it.result
            if (mainteInfoListSet) it.mainteInfoList = resultMainteInfoList
            if (partialMainteInfoSet) it.partialMainteInfo = resultPartialMainteInfo
            it.replaceResultCode = replaceResultCode ?: it.replaceResultCode
        }
    }

    override fun toJson(writer: JsonWriter, value: GetContentsObtainActualResponse?) {
        // A null value is rejected here; wrapping the adapter with nullSafe lets null be written
        // as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("retrievedData")
        nullableRetrievedDataAdapter.toJson(writer, value.retrievedData)
        writer.name("result")
        stringAdapter.toJson(writer, value.result)
        writer.name("mainteInfo")
        nullableListOfMainteInfoAdapter.toJson(writer, value.mainteInfoList)
        writer.name("partialMainteInfo")
        nullablePartialMainteInfoAdapter.toJson(writer, value.partialMainteInfo)
        writer.name("replaceResultCode")
        intAdapter.toJson(writer, value.replaceResultCode)
        writer.endObject()
    }
}
