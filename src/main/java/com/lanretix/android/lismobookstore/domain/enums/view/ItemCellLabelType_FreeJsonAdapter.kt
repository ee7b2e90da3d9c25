/*
 * Reads and writes ItemCellLabelType.Free as a JSON object holding one required int, resId. The
 * int adapter is taken from Moshi once, in the constructor. fromJson skips unknown keys, rejects a
 * JSON null for resId, and throws if the key never appears, because Free gives resId no default.
 * toJson writes resId back under the same name, so the written object reads back as an equal Free.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellLabelType_FreeJsonAdapter : JsonAdapter<ItemCellLabelType.Free> {

    private val options: Options
    private val intAdapter: JsonAdapter<Int>

    constructor(moshi: Moshi) : super() {
        val options = Options.of("resId")
        this.options = options
        val emptySet = setOf<Annotation>()
        val adapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet, "resId")
        this.intAdapter = adapter
    }

    override fun fromJson(reader: JsonReader): ItemCellLabelType.Free {
        // Stays null until resId is read; a later duplicate key overwrites an earlier one.
        var resId: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    val intResult = intAdapter.fromJson(reader)
                    if (intResult == null) {
                        throw Util.unexpectedNull("resId", "resId", reader)
                    } else {
                        resId = intResult
                    }
                }
            }
        }
        reader.endObject()
        // The missing-property check runs after endObject, so the whole object is consumed before
        // it can fail.
        return ItemCellLabelType.Free(
        resId ?: throw Util.missingProperty("resId", "resId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ItemCellLabelType.Free?) {
        // A null Free is refused rather than written as a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("resId")
        intAdapter.toJson(writer, value_.resId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ItemCellLabelType.Free)"
}
