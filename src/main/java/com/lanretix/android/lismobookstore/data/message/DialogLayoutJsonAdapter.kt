/*
 * Converts DialogLayout to and from a JSON object whose only known key is "dialog", a list of
 * DialogLayout.ContentsData handled by a list adapter from Moshi. While reading, a bitmask records
 * whether "dialog" appeared. That record decides between the plain constructor and a cached Kotlin
 * defaults constructor.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DialogLayoutJsonAdapter(moshi: Moshi) : JsonAdapter<DialogLayout>() {
    private val options: JsonReader.Options = JsonReader.Options.of("dialog")

    private val dialogAdapter: JsonAdapter<List<DialogLayout.ContentsData>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            DialogLayout.ContentsData::class.java), emptySet(), "dialog")

    @Volatile
    private var constructorRef: Constructor<DialogLayout>? = null

    override fun toString(): String = "GeneratedJsonAdapter(DialogLayout)"

    override fun fromJson(reader: JsonReader): DialogLayout {
        reader.beginObject()
        var dialog: List<DialogLayout.ContentsData>? = null
        // All bits are set at the start; if bit 0 is still set at the end, dialog takes its
        // declared default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    dialog = dialogAdapter.fromJson(reader)
                    // Clears bit 0, turning -1 into 0xfffffffe; an explicit JSON null still counts
                    // as present.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown keys are skipped along with their values rather than failing the
                    // parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffe.toInt()) {
            return DialogLayout(dialog)
        } else {
            // When the key is absent, the defaults constructor gets mask -1, so DialogLayout fills
            // dialog itself; the constructor lookup is stored for later calls.
            val localConstructor = this.constructorRef
                ?: DialogLayout::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            return localConstructor.newInstance(dialog, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: DialogLayout?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dialog")
        dialogAdapter.toJson(writer, value.dialog)
        writer.endObject()
    }
}
