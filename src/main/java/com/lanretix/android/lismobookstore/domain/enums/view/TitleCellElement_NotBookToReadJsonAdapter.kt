/*
 * Maps TitleCellElement.NotBookToRead to and from a JSON object whose only known key is
 * "isNotBookToRead", a Boolean read and written through the primitive Boolean adapter fetched from
 * Moshi. fromJson loops over every name, ignores any it does not know, and builds the object once
 * the closing brace is consumed. toJson emits the same single key.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleCellElement_NotBookToReadJsonAdapter(moshi: Moshi) :
    JsonAdapter<TitleCellElement.NotBookToRead>() {
    private val options: JsonReader.Options = JsonReader.Options.of("isNotBookToRead")

    private val isNotBookToReadAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isNotBookToRead")

    override fun toString(): String {
        // Capacity 52 is exactly 21 + 30 + 1, the lengths of the prefix, the type name and the
        // closing parenthesis.
        val sb = StringBuilder(52)
        sb.append("GeneratedJsonAdapter(").append("TitleCellElement.NotBookToRead").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): TitleCellElement.NotBookToRead {
        var isNotBookToRead: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null value is rejected here as unexpected, and if the key repeats the last
                    // occurrence wins.
                    isNotBookToRead =
                        isNotBookToReadAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "isNotBookToRead",
                            "isNotBookToRead",
                            reader
                        )
                }
            }
        }
        reader.endObject()
        // The flag can be null here only when the key was absent, which raises missingProperty.
        return TitleCellElement.NotBookToRead(
            isNotBookToRead ?: throw Util.missingProperty(
                "isNotBookToRead",
                "isNotBookToRead",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: TitleCellElement.NotBookToRead?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isNotBookToRead")
        isNotBookToReadAdapter.toJson(writer, value_.isNotBookToRead)
        writer.endObject()
    }
}
