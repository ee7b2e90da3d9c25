/*
 * Reads and writes MessagePhrase as a JSON object with a single "phrase" key holding a list of
 * MessagePhrase.ContentsData. fromJson walks the object, passes the list to a Moshi list adapter
 * built once in the constructor, and records in a bit mask whether the key was seen. That mask
 * then decides between the plain constructor and a default-arguments constructor that is found by
 * reflection and cached in constructorRef. toJson writes the same key through the same list
 * adapter.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessagePhraseJsonAdapter(moshi: Moshi) : JsonAdapter<MessagePhrase>() {

    /**
     * selectName returns 0 for "phrase" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("phrase")

    private val nullableListOfContentsDataAdapter: JsonAdapter<List<MessagePhrase.ContentsData>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                MessagePhrase.ContentsData::class.java
            ), emptySet(), "phrase"
        )

    /**
     * The constructor is looked up on first use only; two threads may both look it up, and either
     * result is the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<MessagePhrase>? = null
    /**
     * The capacity of 35 matches the length of "GeneratedJsonAdapter(MessagePhrase)".
     */
    override fun toString(): String =
        buildString(35) { append("GeneratedJsonAdapter(").append("MessagePhrase").append(')') }

    override fun fromJson(reader: JsonReader): MessagePhrase {
        var phrase: List<MessagePhrase.ContentsData>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    phrase = nullableListOfContentsDataAdapter.fromJson(reader)
                    // If "phrase" appears twice, the last value wins; an explicit JSON null still
                    // clears the bit, so null is passed instead of the default.
                    mask0 = mask0 and 0x00000001.inv()
                }
            }
        }
        reader.endObject()
        // Example: when the key is read, -1 and ~1 gives -2 (0xfffffffe) and the plain constructor
        // runs; when the key is absent, mask0 stays -1, and its set bit 0 makes the reflective
        // constructor use the declared default for phrase.
        return if (mask0 == 0xfffffffe.toInt()) {
            @Suppress("UNCHECKED_CAST")
            MessagePhrase(
                phrase = phrase
            )
        } else {
            val localConstructor: Constructor<MessagePhrase> = constructorRef ?:
                    MessagePhrase::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            localConstructor.newInstance(
                phrase,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: MessagePhrase?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("phrase")
        nullableListOfContentsDataAdapter.toJson(writer, value.phrase)
        writer.endObject()
    }
}
