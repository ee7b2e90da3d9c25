/*
 * Reads and writes a Category element as a JSON object with one string field, for example
 * {"category":"comics"}. The string adapter comes from the Moshi instance at construction,
 * fromJson keeps the field while scanning names and builds the element once the object closes, and
 * toJson writes that single field back. An empty string is accepted like any other value.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleCellElement_CategoryJsonAdapter(moshi: Moshi) : JsonAdapter<TitleCellElement.Category>() {
    private val options: JsonReader.Options = JsonReader.Options.of("category")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "category")

    override fun fromJson(reader: JsonReader): TitleCellElement.Category? {
        // Stays null until the category name is read; if it appears twice, the second value
        // replaces the first.
        var category: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    category = stringAdapter.fromJson(reader)
                    // A JSON null for category is an error here, since the element needs a
                    // non-null string.
                    if (category == null) {
                        throw Util.unexpectedNull("category", "category", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown names and their values are skipped, so {"category":"a","x":1} reads
                    // as category "a".
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing category raises a missing-property error instead of building an element.
        return TitleCellElement.Category(
                category ?: throw Util.missingProperty("category", "category", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TitleCellElement.Category?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("category")
        stringAdapter.toJson(writer, value_.category)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"TitleCellElement.Category"})"
}
