/*
 * Converts ItemCellButtonType.Empty to and from a JSON object with one optional key, value. Its
 * content goes through Moshi's adapter for Any, so it may be any JSON value, including null. A
 * mask records whether the key appeared. A missing key is filled with the Kotlin default through a
 * constructor that is found by reflection and then cached.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType.Empty
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ItemCellButtonType_EmptyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Empty>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    private val anyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "value")

    @Volatile
    private var constructorRef: Constructor<Empty>? = null

    override fun fromJson(reader: JsonReader): Empty {
        reader.beginObject()
        var value: Any? = null
        // Bits are cleared for defaulted properties that were present in the JSON
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // There is no null check because JSON null is a valid value here, so
                    // {"value":null} still clears bit 0 and yields Empty(null) through the primary
                    // constructor.
                    value = anyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffe.toInt()) {
            return Empty(
                    value = value)
        } else {
            // Missing properties are filled in by the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = constructorRef ?: Empty::class.java.getDeclaredConstructor(Any::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            constructorRef = it}
            return localConstructor.newInstance(
                    value,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value: Empty?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        anyAdapter.toJson(writer, value.value)
        writer.endObject()
    }

    /**
     * Capacity 46 is 21 characters for the prefix, 24 for the class name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ItemCellButtonType.Empty").append(')')
    }
}
