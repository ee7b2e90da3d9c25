/*
 * Converts ItemCellElement.Distribution to and from a JSON object with a single required string
 * "startDate". The string passes through unparsed in both directions; no date format is checked
 * here.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ItemCellElement_DistributionJsonAdapter(moshi: Moshi) : JsonAdapter<ItemCellElement.Distribution>() {
    private val options: JsonReader.Options = JsonReader.Options.of("startDate")

    /**
     * Non-null String adapter; the field name is used only when a failed adapter lookup is
     * reported.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "startDate")

    override fun fromJson(reader: JsonReader): ItemCellElement.Distribution {
        var startDate: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // The Kotlin property and the JSON key share the name startDate, so both error
                    // arguments are the same.
                    startDate = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startDate", "startDate", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"startDate": "x", "other": [1, 2]} skips the array and returns
        // Distribution("x"). An object without startDate throws here.
        return startDate?.let { ItemCellElement.Distribution(it) } ?: throw Util.missingProperty("startDate", "startDate",reader)
    }

    override fun toJson(writer: JsonWriter, value_: ItemCellElement.Distribution?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("startDate")
        // startDate is written without conversion, so fromJson gets back the identical string.
        this.stringAdapter.toJson(writer, value_.startDate)
        writer.endObject()
    }

    override fun toString(): String  = "GeneratedJsonAdapter(ItemCellElement.Distribution)"

}
