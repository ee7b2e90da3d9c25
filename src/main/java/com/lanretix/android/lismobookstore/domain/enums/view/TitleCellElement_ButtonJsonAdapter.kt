/*
 * Reads and writes a Button element as a JSON object whose only field, type, is handled by the
 * adapter Moshi returns for TitleCellButtonType. fromJson scans the object's names, keeps the type
 * it finds and builds the element after the object closes, while toJson writes the one type field
 * back. Both directions go through the same type adapter, so the JSON form of type is whatever
 * that adapter reads and writes.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleCellElement_ButtonJsonAdapter(moshi: Moshi) : JsonAdapter<TitleCellElement.Button>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type")

    private val typeAdapter: JsonAdapter<com.lanretix.android.lismobookstore.domain.enums.view.TitleCellButtonType> =
            moshi.adapter(TitleCellButtonType::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): TitleCellElement.Button? {
        // Null here means no type has been read yet; a repeated type name overwrites the earlier
        // value.
        var type: TitleCellButtonType? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = typeAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Any other name is skipped along with its value, so extra fields do not break
                    // reading.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without a type field raises a missing-property error rather than building a
        // Button.
        return TitleCellElement.Button(
                type ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TitleCellElement.Button?) {
        // A null Button is refused; wrap with nullSafe to write JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        typeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"TitleCellElement.Button"})"
}
