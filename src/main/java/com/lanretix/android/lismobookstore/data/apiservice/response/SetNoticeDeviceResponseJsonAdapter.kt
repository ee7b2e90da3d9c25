/*
 * Moshi adapter for SetNoticeDeviceResponse that maps the nested retrievedData object and the four
 * inherited CoreApiResponse keys. fromJson accepts the keys in any order. It stores each decoded
 * value in a local, with a flag for each nullable one, and afterwards fills a newly created
 * response only where the JSON provided data. toJson works the other way, writing retrievedData
 * first and then the inherited fields under their JSON names.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SetNoticeDeviceResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<SetNoticeDeviceResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("retrievedData", "result",
        "mainteInfo", "partialMainteInfo", "replaceResultCode")

    /**
     * Hands the nested object to the adapter Moshi resolves for RetrievedData, so noticeDeviceId
     * is parsed there and not in this class.
     */
    private val nullableRetrievedDataAdapter: JsonAdapter<SetNoticeDeviceResponse.RetrievedData?> =
        moshi.adapter(SetNoticeDeviceResponse.RetrievedData::class.java, emptySet(),
        "retrievedData")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "result")

    /**
     * Reads the mainteInfo key into the mainteInfoList property; the two names differ.
     */
    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        CoreApiResponse.MainteInfo::class.java), emptySet(), "mainteInfoList")

    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
        moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java, emptySet(),
        "partialMainteInfo")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "replaceResultCode")

    /**
     * 45 = 21 for GeneratedJsonAdapter( + 23 for SetNoticeDeviceResponse + 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("SetNoticeDeviceResponse").append(')') }

    override fun fromJson(reader: JsonReader): SetNoticeDeviceResponse {
        var retrievedData: SetNoticeDeviceResponse.RetrievedData? = null
        var result: String? = null
        var mainteInfo: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        // With retrievedDataSet, {"retrievedData":null} assigns null on purpose, whereas an
        // omitted key leaves the field as the constructor set it.
        var retrievedDataSet = false
        var mainteInfoSet = false
        var partialMainteInfoSet = false
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            // The numbered branches depend on the order of names in options; an unlisted key
            // returns -1 and is skipped along with its value.
            when (reader.selectName(options)) {
                0 -> { retrievedData = nullableRetrievedDataAdapter.fromJson(reader)
                    retrievedDataSet = true }
                1 -> result = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("result", "result", reader)
                2 -> { mainteInfo = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoSet = true }
                3 -> { partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfoSet = true }
                // A JSON null for replaceResultCode fails with a JsonDataException instead of
                // being treated as absent.
                4 -> replaceResultCode = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return SetNoticeDeviceResponse().apply {
            if (retrievedDataSet) this@apply.retrievedData = retrievedData
            // At this point only a missing key can leave result or replaceResultCode null, and in
            // that case the elvis keeps the object's initial value.
            this@apply.result = result ?: this@apply.result
            if (mainteInfoSet) this@apply.mainteInfoList = mainteInfo
            if (partialMainteInfoSet) this@apply.partialMainteInfo = partialMainteInfo
            this@apply.replaceResultCode = replaceResultCode ?: this@apply.replaceResultCode
        }
    }

    /**
     * A null value is rejected with NullPointerException; use nullSafe() to allow it.
     */
    override fun toJson(writer: JsonWriter, value: SetNoticeDeviceResponse?) {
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
