/*
 * Maps TitleCellButtonType.Follow to and from {"isFollow":<boolean>} for Moshi. Reading walks
 * every name in the object and matches only isFollow, by its position in the options table.
 * Writing opens an object, writes the name, passes the flag to the boolean adapter and closes the
 * object. The boolean adapter is resolved once from the given Moshi and reused by both directions.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleCellButtonType_FollowJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TitleCellButtonType.Follow>() {

    private val options: JsonReader.Options = JsonReader.Options.of("isFollow")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "isFollow"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(TitleCellButtonType.Follow)"
    }

    override fun fromJson(reader: JsonReader): TitleCellButtonType.Follow {
        var bool: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are dropped name first, then their whole value, so nested
                    // objects or arrays under them are skipped too.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> bool = this.booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isFollow", "isFollow", reader)
            }
        }
        reader.endObject()
        val isFollow = bool ?: throw Util.missingProperty("isFollow", "isFollow", reader)
        return TitleCellButtonType.Follow(isFollow)
    }

    override fun toJson(jsonWriter: JsonWriter, follow: TitleCellButtonType.Follow?) {
        // Null is refused with an exception, so callers that need JSON null output must wrap this
        // adapter with nullSafe().
        if (follow == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        jsonWriter.beginObject()
        jsonWriter.name("isFollow")
        this.booleanAdapter.toJson(jsonWriter, follow.isFollow)
        jsonWriter.endObject()
    }
}
