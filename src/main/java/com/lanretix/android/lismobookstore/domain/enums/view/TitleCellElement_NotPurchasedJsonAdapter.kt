/*
 * Converts TitleCellElement.NotPurchased to and from a JSON object carrying one Boolean,
 * "existsUnPurchased", through the primitive Boolean adapter returned by Moshi. Reading skips any
 * extra keys but requires this one with a non-null value. Writing produces just this key.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleCellElement_NotPurchasedJsonAdapter(moshi: Moshi) :
    JsonAdapter<TitleCellElement.NotPurchased>() {
    private val options: JsonReader.Options = JsonReader.Options.of("existsUnPurchased")

    private val existsUnPurchasedAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "existsUnPurchased")

    override fun toString(): String {
        // 51 is 21 prefix characters, 29 for the type name and 1 for the parenthesis, so no
        // reallocation occurs.
        val sb = StringBuilder(51)
        sb.append("GeneratedJsonAdapter(").append("TitleCellElement.NotPurchased").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): TitleCellElement.NotPurchased {
        // Stays null until the key is read, so a null value after the loop means the key was
        // absent.
        var existsUnPurchased: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    existsUnPurchased =
                        existsUnPurchasedAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "existsUnPurchased",
                            "existsUnPurchased",
                            reader
                        )
                }
            }
        }
        reader.endObject()
        return TitleCellElement.NotPurchased(
            existsUnPurchased ?: throw Util.missingProperty(
                "existsUnPurchased",
                "existsUnPurchased",
                reader
            )
        )
    }

    /**
     * A null argument throws NullPointerException. Otherwise the output is always
     * {"existsUnPurchased": <flag>}.
     */
    override fun toJson(writer: JsonWriter, value_: TitleCellElement.NotPurchased?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("existsUnPurchased")
        existsUnPurchasedAdapter.toJson(writer, value_.existsUnPurchased)
        writer.endObject()
    }
}
