/*
 * Reads and writes TitleCellButtonType.Check as a JSON object with one boolean key, e.g.
 * {"isChecked":true}. Moshi calls the constructor with itself, and the boolean adapter is fetched
 * once there for both directions. Parsing loops over every key, skips unknown ones, and only after
 * endObject checks whether isChecked was found.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TitleCellButtonType_CheckJsonAdapter(moshi: Moshi) : JsonAdapter<TitleCellButtonType.Check>() {
    private val options = JsonReader.Options.of("isChecked")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isChecked")


    override fun toString(): String = "GeneratedJsonAdapter(${"TitleCellButtonType.Check"})"

    override fun fromJson(reader: JsonReader): TitleCellButtonType.Check {
        var isChecked: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for this key is an error here, not a fallback to false.
                    isChecked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isChecked",
                        "isChecked", reader
                    )

                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // An object lacking isChecked, such as {"other":1}, arrives here with null and throws a
        // missing-property JsonDataException.
        val isCheckedValue = isChecked ?: throw Util.missingProperty("isChecked", "isChecked", reader)
        return TitleCellButtonType.Check(isCheckedValue)

    }

    override fun toJson(writer: JsonWriter, value: TitleCellButtonType.Check?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isChecked")
        booleanAdapter.toJson(writer, value.isChecked)
        writer.endObject()
    }

}
