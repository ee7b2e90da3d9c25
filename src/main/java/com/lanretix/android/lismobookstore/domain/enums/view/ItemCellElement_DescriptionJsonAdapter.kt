/*
 * Serializes ItemCellElement.Description as a JSON object whose only field is the string "value".
 * fromJson consumes the whole object and ignores unknown keys. It creates the instance only after
 * endObject, so a missing field is reported only once the object has been fully read.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ItemCellElement_DescriptionJsonAdapter(moshi: Moshi) : JsonAdapter<ItemCellElement.Description>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "value")

    override fun fromJson(reader: JsonReader): ItemCellElement.Description {
        var value_: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // A JSON null under "value" fails at once with an unexpected-null error, and a
                    // repeated key replaces the earlier string. An empty string is accepted as is.
                    value_ = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // value_ stays null only when the key never appeared. For example, {"text": "a"} ends in
        // the missing-property error.
        return value_?.let { ItemCellElement.Description(it) } ?: throw Util.missingProperty("value__", "value", reader)
    }

    override fun toJson(writer: JsonWriter, value_: ItemCellElement.Description?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Only a non-null Description gets this far, because a null argument was rejected above,
        // and its string is written unchanged.
        writer.beginObject()
        writer.name("value")
        this.stringAdapter.toJson(writer, value_.value)
        writer.endObject()
    }

    override fun toString(): String  = "GeneratedJsonAdapter(ItemCellElement.Description)"

}
