/*
 * Converts ItemCellButtonType.ExpiredHeart to and from a JSON object holding the single boolean
 * isWish. Because isWish has no default, fromJson needs no mask or reflection: it reads the key,
 * skips everything else and calls the constructor directly. toJson writes isWish back under the
 * same name.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType.ExpiredHeart
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellButtonType_ExpiredHeartJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ExpiredHeart>() {
    private val options: JsonReader.Options = JsonReader.Options.of("isWish")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isWish")

    override fun fromJson(reader: JsonReader): ExpiredHeart {
        reader.beginObject()
        var isWish: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // isWish is required and non-null: JSON null fails here through unexpectedNull,
                // while an absent key fails after endObject through missingProperty.
                0 -> isWish = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isWish",
                        "isWish", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ExpiredHeart(
                isWish = isWish ?: throw Util.missingProperty("isWish", "isWish", reader))
    }

    override fun toJson(writer: JsonWriter, value: ExpiredHeart?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isWish")
        booleanAdapter.toJson(writer, value.isWish)
        writer.endObject()
    }

    /**
     * Capacity 53 is the exact length: 21 characters for the prefix, 31 for the class name and 1
     * for the parenthesis.
     */
    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("ItemCellButtonType.ExpiredHeart").append(')')
    }
}
