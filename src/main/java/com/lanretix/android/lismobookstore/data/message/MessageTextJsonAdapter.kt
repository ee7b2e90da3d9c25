/*
 * Converts MessageText to and from a JSON object whose only recognised key is "text". On reading,
 * unknown keys are skipped, the list is parsed by a shared list adapter, and bit 0 of mask0 tracks
 * whether "text" arrived. If it did, the normal constructor is used; if not, a reflective
 * default-arguments constructor applies the declared null default. Writing emits "text" every
 * time, even when the list is null.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessageTextJsonAdapter(moshi: Moshi) : JsonAdapter<MessageText>() {

    /**
     * Position 0 in these options is the "text" key, which is what the when branch below matches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text")

    private val nullableListOfContentsDataAdapter: JsonAdapter<List<MessageText.ContentsData>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                MessageText.ContentsData::class.java
            ), emptySet(), "text"
        )

    /**
     * The constructor is cached after the first absent-key read so that reflection runs at most a
     * few times, not on every parse.
     */
    @Volatile
    private var constructorRef: Constructor<MessageText>? = null
    /**
     * 33 is the exact length of "GeneratedJsonAdapter(MessageText)".
     */
    override fun toString(): String =
        buildString(33) { append("GeneratedJsonAdapter(").append("MessageText").append(')') }

    override fun fromJson(reader: JsonReader): MessageText {
        var text: List<MessageText.ContentsData>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys other than "text" are consumed whole, so extra fields in the payload do
                    // not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    text = nullableListOfContentsDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
            }
        }
        reader.endObject()
        // mask0 equals 0xfffffffe (-2) only after "text" cleared bit 0; an object without it keeps
        // -1, and -1 goes to the reflective path.
        return if (mask0 == 0xfffffffe.toInt()) {
            @Suppress("UNCHECKED_CAST")
            MessageText(
                text = text
            )
        } else {
            val localConstructor: Constructor<MessageText> = constructorRef ?:
                    MessageText::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { constructorRef = it }
            localConstructor.newInstance(
                text,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: MessageText?) {
        // This adapter does not accept a null MessageText; callers that need nulls must use
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        nullableListOfContentsDataAdapter.toJson(writer, value.text)
        writer.endObject()
    }
}
