/*
 * Converts one FirebaseEventScreenAction.ScreenAction to and from JSON. A single string adapter
 * serves all four fields. fromJson matches the snake_case keys by index, skips anything else, and
 * requires every field to be present and non-null. toJson writes the same four keys in declaration
 * order.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import util.array.EmptyAnnotations

class FirebaseEventScreenAction_ScreenActionJsonAdapter(moshi: Moshi) : JsonAdapter<FirebaseEventScreenAction.ScreenAction>() {
    /**
     * Indices 0 to 3 map to actionId, actionOperation, actionCondition and uiId in the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action_id", "action_operation",
            "action_condition", "ui_id")
    /**
     * Shared by all four fields, even though it is registered under the actionId name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            EmptyAnnotations.emptySet(), "actionId")

    override fun fromJson(reader: JsonReader): FirebaseEventScreenAction.ScreenAction {
        reader.beginObject()
        var actionId: String? = null
        var actionOperation: String? = null
        var actionCondition: String? = null
        var uiId: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Skipping both name and value keeps unknown keys, such as extra fields sent
                    // by the server, from failing the parse.
                    reader.skipValue()
                }
                0 -> {
                    actionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("actionId",
                            "action_id", reader)
                }
                1 -> {
                    actionOperation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "actionOperation", "action_operation", reader)
                }
                2 -> {
                    actionCondition = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "actionCondition", "action_condition", reader)
                }
                3 -> {
                    uiId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uiId", "ui_id",
                            reader)
                }
            }
        }
        reader.endObject()
        // The checks run in constructor order, so only the first missing field is reported; for
        // example, an object with only ui_id fails on action_id.
        return FirebaseEventScreenAction.ScreenAction(
                actionId ?: throw Util.missingProperty("actionId", "action_id", reader),
                actionOperation ?: throw Util.missingProperty("actionOperation", "action_operation",
                        reader),
                actionCondition ?: throw Util.missingProperty("actionCondition", "action_condition",
                        reader),
                uiId ?: throw Util.missingProperty("uiId", "ui_id", reader))
    }

    override fun toJson(writer: JsonWriter,
            value: FirebaseEventScreenAction.ScreenAction?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Key order in the output is fixed regardless of the order the input used.
        writer.beginObject()
        writer.name("action_id")
        stringAdapter.toJson(writer, value.actionId)
        writer.name("action_operation")
        stringAdapter.toJson(writer, value.actionOperation)
        writer.name("action_condition")
        stringAdapter.toJson(writer, value.actionCondition)
        writer.name("ui_id")
        stringAdapter.toJson(writer, value.uiId)
        writer.endObject()
    }

    override fun toString(): String {
        // 60 is the exact length: 21 + 38 + 1 characters.
        return buildString(60) {
            append("GeneratedJsonAdapter(")
            append("FirebaseEventScreenAction.ScreenAction")
            append(')')
        }
    }
}
