/*
 * Reads and writes ItemCellLabelType.License as a JSON object with one required int, resId. The
 * constructor fetches the int adapter from Moshi once, and both directions reuse it. On reading,
 * unknown keys are skipped and a JSON null for resId is an error. An absent resId fails only after
 * the object has been fully consumed, because License gives resId no default. On writing, resId is
 * always emitted, so the output reads back as an equal License.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ItemCellLabelType_LicenseJsonAdapter : JsonAdapter<ItemCellLabelType.License> {

    private val options: Options
    private val intAdapter: JsonAdapter<Int>

    constructor(moshi: Moshi) : super() {
        val options = Options.of("resId")
        this.options = options
        val emptySet = setOf<Annotation>()
        val adapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet, "resId")
        this.intAdapter = adapter
    }

    override fun fromJson(reader: JsonReader): ItemCellLabelType.License {
        // Null marks resId as unseen; if the key repeats, the last value is kept.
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
                    // A present-but-null resId fails here, with an error that differs from the one
                    // for a missing key.
                    if (intResult == null) {
                        throw Util.unexpectedNull("resId", "resId", reader)
                    } else {
                        resId = intResult
                    }
                }
            }
        }
        reader.endObject()
        return ItemCellLabelType.License(
        resId ?: throw Util.missingProperty("resId", "resId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ItemCellLabelType.License?) {
        // A null License is refused rather than written as a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("resId")
        intAdapter.toJson(writer, value_.resId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ItemCellLabelType.License)"
}
