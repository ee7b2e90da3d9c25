/*
 * Converts between JSON objects and GetBookInfoResponse with Moshi, reading and writing the keys
 * itemInfo, notApplicableItemId and result. Sub-adapters for the list and string values are built
 * once from the Moshi instance passed in, and fromJson and toJson reuse them. fromJson walks the
 * object key by key, matches each key against the options table, and copies only the keys that
 * appeared onto a newly constructed response. toJson writes all three keys back in a fixed order.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GetBookInfoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetBookInfoResponse>() {

    /**
     * Index order here must match the when branches in fromJson: itemInfo is 0,
     * notApplicableItemId is 1 and result is 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("itemInfo", "notApplicableItemId", "result")

    /**
     * The last argument, items, is the property name Moshi reports in errors, although the JSON
     * key read with this adapter is itemInfo.
     */
    private val nullableListOfProductItemInfoAdapter: JsonAdapter<List<ProductItemInfo>?> = moshi.adapter(Types.newParameterizedType(List::class.java, ProductItemInfo::class.java), emptySet(), "items")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "notApplicableItemId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "result")

    override fun toString(): String {
        val s = StringBuilder(41).append("GeneratedJsonAdapter(").append("GetBookInfoResponse").append(')')
        return s.toString()
    }

    override fun fromJson(reader: JsonReader): GetBookInfoResponse {
        reader.beginObject()
        var items: List<ProductItemInfo>? = null
        var notApplicableItemId: List<String>? = null
        var result: String? = null
        // These flags tell an absent key from one present with a null value. An explicit null
        // still overwrites the response's default, while an absent key leaves the default in
        // place.
        var items_isSet = false
        var notApplicableItemId_isSet = false
        var result_isSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options, such as an extra field from the server, are skipped
                    // together with their whole value so the reader stays aligned on the next
                    // name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    items = nullableListOfProductItemInfoAdapter.fromJson(reader)
                    items_isSet = true
                }
                1 -> {
                    notApplicableItemId = nullableListOfStringAdapter.fromJson(reader)
                    notApplicableItemId_isSet = true
                }
                2 -> {
                    result = nullableStringAdapter.fromJson(reader)
                    result_isSet = true
                }
            }
        }
        reader.endObject()
        val result_ = GetBookInfoResponse()
        if (items_isSet) {
            result_.items = items
        }
        if (notApplicableItemId_isSet) {
            result_.notApplicableItemId = notApplicableItemId
        }
        if (result_isSet) {
            result_.result = result
        }
        return result_
    }

    override fun toJson(writer: JsonWriter, value_: GetBookInfoResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("itemInfo")
        nullableListOfProductItemInfoAdapter.toJson(writer, value_.items)
        writer.name("notApplicableItemId")
        nullableListOfStringAdapter.toJson(writer, value_.notApplicableItemId)
        writer.name("result")
        nullableStringAdapter.toJson(writer, value_.result)
        writer.endObject()
    }
}
