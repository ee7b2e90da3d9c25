/*
 * Serializes TitleCellButtonType.Star as {"isStar":<boolean>} and rebuilds it from such JSON. The
 * local bool stays null until the isStar key is read, which lets the code tell after endObject
 * whether the key appeared at all. A JSON null for that key fails at once. Writing always produces
 * exactly this one field.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleCellButtonType_StarJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TitleCellButtonType.Star>() {

    private val options: JsonReader.Options = JsonReader.Options.of("isStar")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "isStar"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(TitleCellButtonType.Star)"
    }

    override fun fromJson(reader: JsonReader): TitleCellButtonType.Star {
        var bool: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // If isStar appears twice, the later value overwrites the earlier:
                // {"isStar":true,"isStar":false} gives Star(false).
                0 -> bool = this.booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isStar", "isStar", reader)
            }
        }
        reader.endObject()
        val isStar = bool ?: throw Util.missingProperty("isStar", "isStar", reader)
        return TitleCellButtonType.Star(isStar)
    }

    override fun toJson(jsonWriter: JsonWriter, star: TitleCellButtonType.Star?) {
        // This throws NullPointerException on a null Star. With a nullSafe() wrapper, Moshi writes
        // JSON null and never reaches this call.
        if (star == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        jsonWriter.beginObject()
        jsonWriter.name("isStar")
        this.booleanAdapter.toJson(jsonWriter, star.isStar)
        jsonWriter.endObject()
    }
}
