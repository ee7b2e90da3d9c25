/*
 * Moshi adapter that turns JSON into SetCoreApiResponse and back. fromJson walks the object once,
 * matching each key against options and reading its value into a local with the delegate adapter
 * for that type. It then creates a new SetCoreApiResponse and copies in only what the JSON
 * supplied, so absent keys keep the object's initial values. toJson writes the same four keys in a
 * fixed order.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SetCoreApiResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SetCoreApiResponse>() {
    /**
     * selectName returns a key's position in this list, so this order must match the numbered when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("result", "mainteInfo",
        "partialMainteInfo", "replaceResultCode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "result")

    private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        CoreApiResponse.MainteInfo::class.java), emptySet(), "mainteInfoList")

    private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> =
        moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java, emptySet(),
        "partialMainteInfo")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "replaceResultCode")

    /**
     * Capacity 40 is the exact length: 21 characters for GeneratedJsonAdapter(, 18 for
     * SetCoreApiResponse, and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("SetCoreApiResponse").append(')') }

    override fun fromJson(reader: JsonReader): SetCoreApiResponse {
        var result: String? = null
        var mainteInfo: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        // These flags tell a missing key apart from an explicit null: {"mainteInfo":null} sets the
        // list to null, while leaving the key out keeps the new object's value.
        var mainteInfoSet = false
        var partialMainteInfoSet = false
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            // An unknown key gives -1, and its name and value are both skipped, so extra server
            // fields do not stop parsing.
            when (reader.selectName(options)) {
                0 -> result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
                    "result", reader)
                1 -> { mainteInfo = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoSet = true }
                2 -> { partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfoSet = true }
                3 -> replaceResultCode = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return SetCoreApiResponse().apply {
            // result and replaceResultCode reject JSON null while reading, so a null local here
            // can only mean the key was missing.
            this@apply.result = result ?: this@apply.result
            if (mainteInfoSet) this@apply.mainteInfoList = mainteInfo
            if (partialMainteInfoSet) this@apply.partialMainteInfo = partialMainteInfo
            this@apply.replaceResultCode = replaceResultCode ?: this@apply.replaceResultCode
        }
    }

    /**
     * Writing null throws; wrap the adapter with nullSafe() when null must be written.
     */
    override fun toJson(writer: JsonWriter, value: SetCoreApiResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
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
