/*
 * Reads and writes ItemCellElement.EventDatetime as a JSON object that holds a 64-bit integer
 * under "value". The number is stored and written as is; this adapter gives it no unit or time
 * zone.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ItemCellElement_EventDatetimeJsonAdapter(moshi: Moshi) : JsonAdapter<ItemCellElement.EventDatetime>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    /**
     * Long adapter: a fractional number or one beyond the Long range makes the read throw rather
     * than round.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "value")

    override fun fromJson(reader: JsonReader): ItemCellElement.EventDatetime {
        var value_: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit null is an error. The key may appear more than once, and the last
                // number is kept.
                0 -> value_ = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"value": 1000} yields EventDatetime(1000). An empty object {} throws the
        // missing-property error after endObject.
        return value_?.let { ItemCellElement.EventDatetime(it) } ?: throw Util.missingProperty("value__", "value",reader)
    }

    override fun toJson(writer: JsonWriter, value_: ItemCellElement.EventDatetime?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("value")
        // The Long is written as a JSON number, not as a quoted string.
        this.longAdapter.toJson(writer, value_.value)
        writer.endObject()
    }

    override fun toString(): String  = "GeneratedJsonAdapter(ItemCellElement.EventDatetime)"

}
