/*
 * Converts FirebaseEventScreenAction to and from JSON. Each known key goes to the string adapter
 * or to a list adapter for ScreenAction elements. Both version and screen_action are required: a
 * JSON null fails during the read, and a missing key fails after the object ends. Error messages
 * give both the property name and the JSON key.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import util.array.EmptyAnnotations

class FirebaseEventScreenActionJsonAdapter(moshi: Moshi) : JsonAdapter<FirebaseEventScreenAction>() {
    private val options: JsonReader.Options = JsonReader.Options.of("version", "screen_action")
    /**
     * This adapter is used only for version.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            EmptyAnnotations.emptySet(), "version")
    private val screenActionsAdapter: JsonAdapter<List<FirebaseEventScreenAction.ScreenAction>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, FirebaseEventScreenAction.ScreenAction::class.java),
                    EmptyAnnotations.emptySet(), "screenActions")

    override fun fromJson(reader: JsonReader): FirebaseEventScreenAction {
        reader.beginObject()
        var version: String? = null
        var screenActions: List<FirebaseEventScreenAction.ScreenAction>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                            "version", reader)
                }
                1 -> {
                    // The error names both the Kotlin property screenActions and the JSON key
                    // screen_action, so either can be found in logs.
                    screenActions = screenActionsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "screenActions", "screen_action", reader)
                }
            }
        }
        reader.endObject()
        // version is checked before screenActions, so an object missing both reports version.
        return FirebaseEventScreenAction(
                version ?: throw Util.missingProperty("version", "version", reader),
                screenActions ?: throw Util.missingProperty("screenActions", "screen_action", reader))
    }

    override fun toJson(writer: JsonWriter, value: FirebaseEventScreenAction?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        // Writes the JSON key, not the property name, so the output reads back through fromJson.
        writer.name("screen_action")
        screenActionsAdapter.toJson(writer, value.screenActions)
        writer.endObject()
    }

    override fun toString(): String {
        // 47 is the exact length: 21 + 25 + 1 characters.
        return buildString(47) {
            append("GeneratedJsonAdapter(")
            append("FirebaseEventScreenAction")
            append(')')
        }
    }
}
