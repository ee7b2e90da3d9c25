/*
 * Converts ItemCellElement.BalloonDiscountRate to and from a JSON object that holds one integer
 * under the key "value". fromJson walks the object's keys through the options table and keeps the
 * last value it sees. It builds the instance only after endObject, and toJson writes back the same
 * single key, so fromJson accepts anything toJson writes.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ItemCellElement_BalloonDiscountRateJsonAdapter(moshi: Moshi) : JsonAdapter<ItemCellElement.BalloonDiscountRate>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    /**
     * Primitive int adapter: a fractional number or one outside the Int range makes the read throw
     * rather than truncate.
     */
    private val valueAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "value")

    override fun fromJson(reader: JsonReader): ItemCellElement.BalloonDiscountRate {
        var value_: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // An explicit JSON null fails here, as a separate error from an absent key. If
                    // "value" appears more than once, the later number overwrites the earlier one.
                    value_ = this.valueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"value": 15, "x": 1} skips "x" and yields BalloonDiscountRate(15). An empty
        // object {} reaches the missing-property error.
        return value_?.let { ItemCellElement.BalloonDiscountRate(it) } ?: throw Util.missingProperty("value__", "value", reader)
    }

    override fun toJson(writer: JsonWriter, value_: ItemCellElement.BalloonDiscountRate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("value")
        this.valueAdapter.toJson(writer, value_.value)
        writer.endObject()
    }

    override fun toString(): String  = "GeneratedJsonAdapter(ItemCellElement.BalloonDiscountRate)"

}
