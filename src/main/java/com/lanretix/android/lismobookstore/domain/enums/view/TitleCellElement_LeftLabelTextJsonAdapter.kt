/*
 * Reads and writes TitleCellElement.LeftLabelText as a JSON object with a single "type" key,
 * handing the value itself to the TitleCellLabelType adapter obtained from Moshi. fromJson skips
 * unrecognised keys and lets a repeated "type" overwrite the earlier one. toJson writes exactly
 * that one key.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleCellElement_LeftLabelTextJsonAdapter(moshi: Moshi) :
    JsonAdapter<TitleCellElement.LeftLabelText>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type")

    private val typeAdapter: JsonAdapter<TitleCellLabelType> =
        moshi.adapter(TitleCellLabelType::class.java, emptySet(), "type")

    override fun toString(): String {
        // 52 is 21 characters of prefix, 30 of type name and 1 closing parenthesis, so the builder
        // never grows.
        val sb = StringBuilder(52)
        sb.append("GeneratedJsonAdapter(").append("TitleCellElement.LeftLabelText").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): TitleCellElement.LeftLabelText {
        var type: TitleCellLabelType? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here fails immediately with unexpectedNull, while a missing key
                    // is reported only after the object ends.
                    type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type",
                        "type",
                        reader
                    )
                }
            }
        }
        reader.endObject()
        return TitleCellElement.LeftLabelText(
            type ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TitleCellElement.LeftLabelText?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        typeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
