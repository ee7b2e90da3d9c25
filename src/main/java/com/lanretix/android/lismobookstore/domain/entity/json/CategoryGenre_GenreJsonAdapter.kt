/*
 * Converts CategoryGenre.Genre to and from JSON with one shared string adapter for both
 * properties. fromJson skips unknown keys and collects genreId and genreName in any order. It then
 * builds the genre only if both were present and non-null; toJson writes them back in a fixed
 * order.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import util.array.EmptyAnnotations

class CategoryGenre_GenreJsonAdapter(moshi: Moshi) : JsonAdapter<CategoryGenre.Genre>() {
    /**
     * Index 0 selects genreId and index 1 selects genreName in the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("genreId", "genreName")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            EmptyAnnotations.emptySet(), "genreId")

    override fun fromJson(reader: JsonReader): CategoryGenre.Genre {
        reader.beginObject()
        var genreId: String? = null
        var genreName: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws immediately, while an absent key only shows up as null
                    // after the loop.
                    genreId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genreId",
                            "genreId", reader)
                }
                1 -> {
                    // If a key repeats, the later value overwrites the earlier one.
                    genreName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genreName",
                            "genreName", reader)
                }
            }
        }
        reader.endObject()
        // Both fields are required, and genreId is checked first, so when both are missing the
        // error names genreId.
        return CategoryGenre.Genre(
                genreId ?: throw Util.missingProperty("genreId", "genreId", reader),
                genreName ?: throw Util.missingProperty("genreName", "genreName", reader))
    }

    override fun toJson(writer: JsonWriter, value: CategoryGenre.Genre?) {
        // Null is rejected because the adapter itself is not null-safe; callers that need nulls
        // must wrap it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("genreId")
        stringAdapter.toJson(writer, value.genreId)
        writer.name("genreName")
        stringAdapter.toJson(writer, value.genreName)
        writer.endObject()
    }

    override fun toString(): String {
        // 41 is the exact length: 21 + 19 + 1 characters.
        return buildString(41) {
            append("GeneratedJsonAdapter(")
            append("CategoryGenre.Genre")
            append(')')
        }
    }
}
