/*
 * Converts UpdateTargetVersion to and from a JSON object with three string keys, all read and
 * written through one shared String adapter. fromJson matches each key to its position in options.
 * Any of the three keys that is missing stays null, so the constructor is always called directly
 * with no default-value handling.
 */
package com.lanretix.android.lismobookstore.domain.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UpdateTargetVersionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdateTargetVersion>() {
    private val options: JsonReader.Options = JsonReader.Options.of("osVersion",
            "appVersion",
            "message")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "osVersion")

    override fun fromJson(reader: JsonReader): UpdateTargetVersion {
        var osVersion: String? = null
        var appVersion: String? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the position in options, so 0 is osVersion, 1 is appVersion and 2
            // is message. -1 means an unknown name, which is skipped along with its value.
            when (reader.selectName(options)) {
                0 -> osVersion = stringAdapter.fromJson(reader)
                1 -> appVersion = stringAdapter.fromJson(reader)
                2 -> message = stringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UpdateTargetVersion(
                osVersion = osVersion,
                appVersion = appVersion,
                message = message
        )
    }

    /**
     * Writes all three keys in options order. A null value_ throws NullPointerException, and
     * wrapping the adapter with nullSafe() is needed to accept null.
     */
    override fun toJson(writer: JsonWriter, value_: UpdateTargetVersion?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("osVersion")
        stringAdapter.toJson(writer, value_.osVersion)
        writer.name("appVersion")
        stringAdapter.toJson(writer, value_.appVersion)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }

    /**
     * Returns "GeneratedJsonAdapter(UpdateTargetVersion)". The 41 is the builder's starting
     * capacity, equal to that length: 21 + 19 + 1 characters.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(")
        append("UpdateTargetVersion")
        append(')')
    }
}
