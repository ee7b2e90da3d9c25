/*
 * Reads and writes TitleCellLabelType.Empty as an object with one field, "value", of any JSON
 * type, read through Moshi's untyped Any adapter. An explicit JSON null counts as present: it
 * clears bit 0 and goes through the plain constructor. A missing key leaves the mask at -1, which
 * sends construction through the cached, reflectively found defaults constructor. Writing emits
 * the single field through the same untyped adapter.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellLabelType.Empty
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import util.array.EmptyAnnotations
import java.lang.reflect.Constructor

class TitleCellLabelType_EmptyJsonAdapter(moshi: Moshi) : JsonAdapter<TitleCellLabelType.Empty>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    private val objectAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java,
            EmptyAnnotations.emptySet(), "value")

    @Volatile
    private var constructorCache: Constructor<Empty>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"TitleCellLabelType.Empty"})"

    override fun fromJson(reader: JsonReader): Empty {
        var value: Any? = null
        // Bit 0 is cleared once "value" is read; -2 means no default is needed
        var satisfiedCount: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // There is no null check because the field is nullable, so {"value": null}
                    // sets the value to null and still marks the field as seen.
                    value = objectAdapter.fromJson(reader)
                    satisfiedCount = satisfiedCount and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 is reached whenever the key was read, even with a null value.
        if (satisfiedCount == -2) {
            return Empty(value)
        } else {
            val localConstructor: Constructor<Empty>? = this.constructorCache
            // The synthetic signature is (Object value, int mask, DefaultConstructorMarker), and
            // the result is cached after the first lookup.
            val constructor = localConstructor ?: Empty::class.java.getDeclaredConstructor(
                    Any::class.java,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorCache = it }
            // With the mask at -1, Kotlin replaces the passed null with the declared default.
            return constructor.newInstance(value, satisfiedCount,null)
        }
    }

    override fun toJson(writer: JsonWriter, value: Empty?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        // A null value is handed to the untyped adapter; whether the pair then appears depends on
        // the writer's serializeNulls setting.
        objectAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
