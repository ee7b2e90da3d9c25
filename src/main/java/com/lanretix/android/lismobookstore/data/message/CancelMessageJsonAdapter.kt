/*
 * Converts CancelMessage to and from JSON with Moshi. fromJson reads the object once, hands the
 * list to a nested adapter and records in a bit mask whether cancelMessage was seen; the mask then
 * picks between the plain constructor and Kotlin's default-argument constructor, found by
 * reflection and cached. toJson writes only cancelMessage.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CancelMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CancelMessage>() {
    /**
     * selectName returns 0 for cancelMessage and -1 for any other key, version included.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cancelMessage")

    private val nullableListOfContentsDataAdapter: JsonAdapter<List<CancelMessage.ContentsData>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java, CancelMessage.ContentsData::class.java
            ), emptySet(), "cancelMessage"
        )

    @Volatile
    private var constructorRef: Constructor<CancelMessage>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("CancelMessage").append(')')
    }

    override fun fromJson(reader: JsonReader): CancelMessage? {
        var cancelMessage: List<CancelMessage.ContentsData>? = null
        // A set bit 0 means cancelMessage was absent; {} leaves -1, while {"cancelMessage":[]}
        // clears it to -2.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    cancelMessage = nullableListOfContentsDataAdapter.fromJson(reader)
                    // Cleared even for an explicit JSON null, because the key was present.
                    mask0 = mask0 and 0x01.inv()
                }
            }
        }
        reader.endObject()
        // -2 means the key was read, so the plain constructor is enough; otherwise the
        // default-argument constructor supplies the default null.
        return if (mask0 == -2) {
            CancelMessage(
                cancelMessage = cancelMessage
            )
        } else {
            // Arguments are the list, the mask of missing parameters and a null marker.
            val localConstructor: Constructor<CancelMessage> = this.constructorRef ?: CancelMessage::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                cancelMessage,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CancelMessage?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cancelMessage")
        nullableListOfContentsDataAdapter.toJson(writer, value.cancelMessage)
        writer.endObject()
    }
}
