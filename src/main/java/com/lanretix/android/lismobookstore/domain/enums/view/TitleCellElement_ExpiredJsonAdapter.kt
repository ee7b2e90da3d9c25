/*
 * Reads and writes TitleCellElement.Expired as a JSON object holding one Boolean under
 * "isExpired", using the primitive Boolean adapter obtained from Moshi. Unknown keys are skipped,
 * and a repeated key keeps the last value read. Both a JSON null and an absent key raise an error
 * rather than producing a default.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleCellElement_ExpiredJsonAdapter(moshi: Moshi) :
    JsonAdapter<TitleCellElement.Expired>() {
    private val options: JsonReader.Options = JsonReader.Options.of("isExpired")

    private val isExpiredAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isExpired")

    override fun toString(): String {
        // 46 is the exact length of the returned text: 21 for the prefix, 24 for the type name and
        // 1 for the parenthesis.
        val sb = StringBuilder(46)
        sb.append("GeneratedJsonAdapter(").append("TitleCellElement.Expired").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): TitleCellElement.Expired {
        var isExpired: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    isExpired = isExpiredAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isExpired",
                        "isExpired",
                        reader
                    )
                }
            }
        }
        reader.endObject()
        // isExpired is still null here only when the key never appeared, because an explicit null
        // already threw inside the loop.
        return TitleCellElement.Expired(
            isExpired ?: throw Util.missingProperty("isExpired", "isExpired", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TitleCellElement.Expired?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isExpired")
        isExpiredAdapter.toJson(writer, value_.isExpired)
        writer.endObject()
    }
}
