/*
 * Reads and writes a BooksCount element as a JSON object with a single integer field, for example
 * {"count":3}. The int adapter comes from the Moshi instance at construction, fromJson collects
 * the field while scanning names and builds the element only after the object closes, and toJson
 * writes that one field back.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleCellElement_BooksCountJsonAdapter(moshi: Moshi) : JsonAdapter<TitleCellElement.BooksCount>() {
    private val options: JsonReader.Options = JsonReader.Options.of("count")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "count")

    override fun fromJson(reader: JsonReader): TitleCellElement.BooksCount? {
        // Stays null until the count name is read, which separates a missing field from a present
        // one; if the name repeats, the last value wins.
        var count: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    count = intAdapter.fromJson(reader)
                    if (count == null) {
                        throw Util.unexpectedNull("count", "count", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Other names are dropped with their values, so {"count":3,"x":1} still reads
                    // as a count of 3.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing count raises a missing-property error instead of falling back to zero.
        return TitleCellElement.BooksCount(
                count ?: throw Util.missingProperty("count", "count", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TitleCellElement.BooksCount?) {
        // A null element is refused; wrap this adapter with nullSafe to write JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"TitleCellElement.BooksCount"})"
}
