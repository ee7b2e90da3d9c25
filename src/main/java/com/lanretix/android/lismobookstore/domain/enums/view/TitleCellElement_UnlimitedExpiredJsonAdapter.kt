/*
 * Converts TitleCellElement.UnlimitedExpired to and from a JSON object with a single boolean
 * field, "isUnlimitedExpired". The Boolean adapter is resolved once from the given Moshi at
 * construction. fromJson walks every name in the object, keeps the matching value and skips the
 * rest, then builds the element only after the object is closed. toJson writes the same single
 * field back. A JSON null or a missing field throws instead of falling back to a default.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellElement.UnlimitedExpired
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import util.array.EmptyAnnotations

class TitleCellElement_UnlimitedExpiredJsonAdapter(moshi: Moshi) : JsonAdapter<TitleCellElement.UnlimitedExpired>() {
    /**
     * Lookup table for selectName: index 0 is the only known key, so every other name comes back
     * as -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isUnlimitedExpired")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        EmptyAnnotations.emptySet(), "isUnlimitedExpired")

    override fun toString(): String = "GeneratedJsonAdapter(${"TitleCellElement.UnlimitedExpired"})"

    override fun fromJson(reader: JsonReader): UnlimitedExpired {
        // Stays null until the key is read; if the key appears twice, the later value wins.
        var unlimitedExpired: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is rejected here, as soon as it is read, so a null never reaches the
                // constructor.
                0 -> unlimitedExpired = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isUnlimitedExpired",
                        "isUnlimitedExpired", reader)
                -1 -> {
                    // Unknown names are skipped together with their values, so extra fields in the
                    // input do not cause a failure.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For an input of "{}", the variable is still null here and missingProperty throws.
        return UnlimitedExpired(
                isUnlimitedExpired = unlimitedExpired ?: throw Util.missingProperty("isUnlimitedExpired",
                        "isUnlimitedExpired", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UnlimitedExpired?) {
        // Nulls are refused outright; a caller that needs to write null must wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isUnlimitedExpired")
        booleanAdapter.toJson(writer, value.isUnlimitedExpired)
        writer.endObject()
    }
}
