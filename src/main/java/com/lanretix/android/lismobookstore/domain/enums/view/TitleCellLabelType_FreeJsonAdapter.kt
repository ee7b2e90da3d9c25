/*
 * Converts TitleCellLabelType.Free to and from an object with one required int field, "value".
 * Unlike Complete, Free has no default, so no mask or reflective constructor is used. A JSON null
 * or a missing key both throw, and unknown keys are skipped.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellLabelType.Free
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import util.array.EmptyAnnotations

class TitleCellLabelType_FreeJsonAdapter(moshi: Moshi) : JsonAdapter<TitleCellLabelType.Free>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, EmptyAnnotations.emptySet(),
            "value")

    override fun toString(): String = "GeneratedJsonAdapter(${"TitleCellLabelType.Free"})"

    override fun fromJson(reader: JsonReader): Free {
        // Stays null until read; a repeated key overwrites the earlier value.
        var value: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Throws as soon as the field holds a JSON null.
                0 -> value = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
                        reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Throws missingProperty here when the object never contained "value".
        return Free(
                value = value ?: throw Util.missingProperty("value__", "value", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Free?) {
        // Nulls are rejected; wrap the adapter with nullSafe() to allow them.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        // Writes the resource id as a plain number, the same form fromJson expects.
        intAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
