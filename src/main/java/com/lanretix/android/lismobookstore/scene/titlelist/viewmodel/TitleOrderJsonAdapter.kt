/*
 * Converts TitleOrder to and from a JSON object with integer "id" and "order" keys. Reading
 * collects both keys in any order, skips unknown keys, and builds the object only after the whole
 * object is consumed. Writing always emits both keys, and a single Int adapter serves both fields.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.viewmodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleOrderJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TitleOrder>() {
    /**
     * Position in this list is the index selectName returns: 0 for "id", 1 for "order", -1 for any
     * other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "order")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
        emptySet(), "id")

    override fun fromJson(reader: JsonReader): TitleOrder {
        var id: Int? = null
        var order: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)

                }
                1 -> {
                    order = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order",
                        "order", reader)

                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared fails here, separately from an explicit JSON null, which fails
        // while reading.
        return TitleOrder(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            order = order ?: throw Util.missingProperty("order", "order", reader)
        )
    }

    /**
     * Null is rejected; nullable output needs the nullSafe() wrapper named in the message.
     */
    override fun toJson(writer: JsonWriter, value_: TitleOrder?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("order")
        intAdapter.toJson(writer, value_.order)
        writer.endObject()
    }

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("TitleOrder").append(')')
    }
}
