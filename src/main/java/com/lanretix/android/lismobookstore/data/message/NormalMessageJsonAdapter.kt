/*
 * Serializes NormalMessage to and from a JSON object keyed only by "normalMessage". fromJson skips
 * unrecognised keys, reads the list through a parameterised list adapter obtained from Moshi at
 * construction, and clears bit 0 of mask0 once the key is read. A fully cleared mask allows direct
 * construction; otherwise the mask is passed to the default-arguments constructor, which is cached
 * in constructorRef after its first reflective lookup. toJson writes the single key and delegates
 * the list back to the same adapter, so both directions use the same list handling.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NormalMessageJsonAdapter(moshi: Moshi) : JsonAdapter<NormalMessage>() {

    /**
     * selectName maps "normalMessage" to 0; any other name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("normalMessage")

    private val nullableListOfContentsDataAdapter: JsonAdapter<List<NormalMessage.ContentsData>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                NormalMessage.ContentsData::class.java
            ), emptySet(), "normalMessage"
        )

    /**
     * Volatile so that a constructor cached by one thread is visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<NormalMessage>? = null
    /**
     * The capacity of 35 fits "GeneratedJsonAdapter(NormalMessage)" exactly.
     */
    override fun toString(): String =
        buildString(35) { append("GeneratedJsonAdapter(").append("NormalMessage").append(')') }

    override fun fromJson(reader: JsonReader): NormalMessage {
        var normalMessage: List<NormalMessage.ContentsData>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null yields a null list but still counts as present; repeated keys
                    // overwrite earlier values.
                    normalMessage = nullableListOfContentsDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
            }
        }
        reader.endObject()
        // Example: with "normalMessage" present, mask0 becomes -2, which equals 0xfffffffe; with
        // it absent, mask0 stays -1.
        return if (mask0 == 0xfffffffe.toInt()) {
            @Suppress("UNCHECKED_CAST")
            NormalMessage(
                normalMessage = normalMessage
            )
        } else {
            val localConstructor: Constructor<NormalMessage> = constructorRef ?:
                    NormalMessage::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // The trailing null fills the marker parameter, and mask0 tells the constructor which
            // arguments to replace with defaults.
            localConstructor.newInstance(
                normalMessage,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: NormalMessage?) {
        // Writing a null NormalMessage is rejected here rather than emitted as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("normalMessage")
        nullableListOfContentsDataAdapter.toJson(writer, value.normalMessage)
        writer.endObject()
    }
}
