/*
 * Moshi adapter for SetNonBillingItem that reads the NonBilling key and the four CoreApiResponse
 * keys in one pass over the object. Each recognised key is decoded into a local by the delegate
 * adapter for its type. The result object is then built fresh and receives only the values that
 * appeared, so omitted keys leave its initial values in place. toJson writes all five keys, with
 * NonBilling first.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SetNonBillingItemJsonAdapter(moshi: Moshi) : JsonAdapter<SetNonBillingItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("NonBilling", "result",
        "mainteInfo", "partialMainteInfo", "replaceResultCode")

    /**
     * Int::class.javaObjectType requests the boxed Integer adapter, which accepts JSON null,
     * unlike the primitive intAdapter used for replaceResultCode.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "nonBilling")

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
     * 39 characters: 21 for GeneratedJsonAdapter(, 17 for SetNonBillingItem, and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("SetNonBillingItem").append(')') }

    override fun fromJson(reader: JsonReader): SetNonBillingItem {
        var nonBilling: Int? = null
        var result: String? = null
        var mainteInfo: List<CoreApiResponse.MainteInfo>? = null
        var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
        var replaceResultCode: Int? = null
        var mainteInfoSet = false
        var partialMainteInfoSet = false
        // nonBillingSet lets {"NonBilling":null} overwrite nonBilling with null on purpose, while
        // a body without the key skips that assignment.
        var nonBillingSet = false
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            // The indexes follow the options list, so 0 is NonBilling and 4 is replaceResultCode;
            // -1 marks a key that is not listed, and its name and value are skipped.
            when (reader.selectName(options)) {
                0 -> { nonBilling = nullableIntAdapter.fromJson(reader)
                    nonBillingSet = true }
                // A JSON null for result raises a JsonDataException instead of being stored.
                1 -> result = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("result", "result", reader)
                2 -> {
                    mainteInfo = nullableListOfMainteInfoAdapter.fromJson(reader)
                    mainteInfoSet = true
                }
                3 -> {
                    partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
                    partialMainteInfoSet = true
                }
                4 -> replaceResultCode = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return SetNonBillingItem().apply {
            if (nonBillingSet) this@apply.nonBilling = nonBilling
            // A missing result or replaceResultCode leaves its local null, and the elvis then
            // keeps the value the new object was created with.
            this@apply.result = result ?: this@apply.result
            if (mainteInfoSet) this@apply.mainteInfoList = mainteInfo
            if (partialMainteInfoSet) this@apply.partialMainteInfo = partialMainteInfo
            this@apply.replaceResultCode = replaceResultCode ?: this@apply.replaceResultCode
        }
    }

    /**
     * Throws on a null value; callers that write nullable items need nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: SetNonBillingItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("NonBilling")
        nullableIntAdapter.toJson(writer, value.nonBilling)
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
