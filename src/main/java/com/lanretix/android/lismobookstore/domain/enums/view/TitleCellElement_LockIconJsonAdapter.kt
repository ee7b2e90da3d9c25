/*
 * Serialises TitleCellElement.LockIcon as a one-key JSON object, {"isLocked": true|false},
 * converting the flag through the primitive Boolean adapter obtained from Moshi. On reading, any
 * other key is skipped along with its value. The object is constructed only after endObject, so a
 * missing or null flag fails instead of defaulting.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleCellElement_LockIconJsonAdapter(moshi: Moshi) :
    JsonAdapter<TitleCellElement.LockIcon>() {
    private val options: JsonReader.Options = JsonReader.Options.of("isLocked")

    private val isLockedAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isLocked")

    override fun toString(): String {
        // 47 matches the result exactly: a 21-character prefix, a 25-character type name and the
        // closing parenthesis.
        val sb = StringBuilder(47)
        sb.append("GeneratedJsonAdapter(").append("TitleCellElement.LockIcon").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): TitleCellElement.LockIcon {
        var isLocked: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // With duplicate keys each read overwrites the previous one, so
                    // {"isLocked":true,"isLocked":false} yields false.
                    isLocked = isLockedAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isLocked",
                        "isLocked",
                        reader
                    )
                }
            }
        }
        reader.endObject()
        return TitleCellElement.LockIcon(
            isLocked ?: throw Util.missingProperty("isLocked", "isLocked", reader)
        )
    }

    /**
     * Only non-null values are accepted, and the output always contains the single key isLocked.
     */
    override fun toJson(writer: JsonWriter, value_: TitleCellElement.LockIcon?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isLocked")
        isLockedAdapter.toJson(writer, value_.isLocked)
        writer.endObject()
    }
}
