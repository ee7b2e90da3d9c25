/*
 * Converts ErrorMessage to and from a JSON object with one known key, "errorMessage", whose list
 * of ErrorMessage.ContentsData goes through a list adapter from Moshi. fromJson notes in a bitmask
 * whether the key was read. It then picks either the plain constructor or a reflective Kotlin
 * defaults constructor, which is cached in a volatile field. toJson rejects a null value.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ErrorMessageJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorMessage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("errorMessage")

    private val errorMessageAdapter: JsonAdapter<List<ErrorMessage.ContentsData>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ErrorMessage.ContentsData::class.java),
            emptySet(), "errorMessage"
        )

    @Volatile
    private var constructorRef: Constructor<ErrorMessage>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ErrorMessage)"

    override fun fromJson(reader: JsonReader): ErrorMessage {
        reader.beginObject()
        var errorMessage: List<ErrorMessage.ContentsData>? = null
        // -1 sets every bit; if bit 0 is still set at the end, errorMessage was never read.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    errorMessage = errorMessageAdapter.fromJson(reader)
                    // Example: -1 and 0xfffffffe gives 0xfffffffe, which the check below matches.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Keys other than "errorMessage" are discarded, value included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffe.toInt()) {
            return ErrorMessage(errorMessage)
        } else {
            // When the key is missing, mask -1 makes the defaults constructor use errorMessage's
            // default, null; the trailing null fills the marker slot.
            val localConstructor = this.constructorRef
                ?: ErrorMessage::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            return localConstructor.newInstance(errorMessage, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: ErrorMessage?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("errorMessage")
        errorMessageAdapter.toJson(writer, value.errorMessage)
        writer.endObject()
    }
}
