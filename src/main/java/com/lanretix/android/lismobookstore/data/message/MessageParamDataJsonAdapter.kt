/*
 * Converts MessageParamData to and from a JSON object with the string keys "messageCode",
 * "apiCode" and "resultCode", all three required and non-null. One Moshi string adapter serves
 * every field. Because the class declares no defaults, fromJson checks that each value was read
 * and then calls the constructor directly. toJson writes the keys in declaration order.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MessageParamDataJsonAdapter(moshi: Moshi) : JsonAdapter<MessageParamData>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("messageCode", "apiCode", "resultCode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "messageCode")

    override fun toString(): String = "GeneratedJsonAdapter(MessageParamData)"

    override fun fromJson(reader: JsonReader): MessageParamData {
        reader.beginObject()
        // Nullable locals let the end of fromJson tell a key that was never seen from one that was
        // read.
        var messageCode: String? = null
        var apiCode: String? = null
        var resultCode: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails at once with the exception Util.unexpectedNull
                // builds; a repeated key keeps its last value.
                0 -> messageCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageCode", "messageCode",
                    reader)
                1 -> apiCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiCode", "apiCode", reader)
                2 -> resultCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resultCode", "resultCode",
                    reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any local still null after the loop means its key was missing, and Util.missingProperty
        // builds the exception naming it.
        return MessageParamData(
            messageCode = messageCode ?: throw Util.missingProperty("messageCode", "messageCode", reader),
            apiCode = apiCode ?: throw Util.missingProperty("apiCode", "apiCode", reader),
            resultCode = resultCode ?: throw Util.missingProperty("resultCode", "resultCode", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MessageParamData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("messageCode")
        stringAdapter.toJson(writer, value.messageCode)
        writer.name("apiCode")
        stringAdapter.toJson(writer, value.apiCode)
        writer.name("resultCode")
        stringAdapter.toJson(writer, value.resultCode)
        writer.endObject()
    }
}
