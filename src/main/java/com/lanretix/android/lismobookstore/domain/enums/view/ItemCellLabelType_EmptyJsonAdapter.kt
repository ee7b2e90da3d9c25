/*
 * Reads and writes ItemCellLabelType.Empty, whose only field, value, may hold any JSON value or
 * null. The value adapter comes from Moshi for type Any, so the result is whatever that adapter
 * builds from the JSON it finds. fromJson uses a bit mask to record whether the key was present.
 * If it was, the plain constructor builds the object; if not, the cached reflective
 * default-argument constructor does, and it applies the class default of null.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ItemCellLabelType_EmptyJsonAdapter : JsonAdapter<ItemCellLabelType.Empty> {

    private val options: Options
    private val valueAdapter: JsonAdapter<Any?>

    constructor(moshi: Moshi) : super() {
        val options = Options.of("value")
        this.options = options
        val emptySet = setOf<Annotation>()
        val adapter = moshi.adapter<Any?>(Any::class.java, emptySet, "value")
        this.valueAdapter = adapter
    }

    @Volatile
    private var constructorRef: Constructor<ItemCellLabelType.Empty>? = null

    override fun fromJson(reader: JsonReader): ItemCellLabelType.Empty {
        var value: Any? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Unlike the int fields in the other adapters, a JSON null is accepted here.
                    // Clearing bit 0 still marks the key as present, so {"value": null} and {}
                    // both end with a null value, but through different constructors.
                    value = valueAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
            }
        }
        reader.endObject()
        // -2 (0xfffffffe) means the key was read; -1 means it never appeared.
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters present, invoke primary constructor
            return ItemCellLabelType.Empty(
                value
            )
        } else {
            // At least one parameter is absent, use default constructor with mask
            @Suppress("UNCHECKED_CAST")
            var constructor = this.constructorRef
            if (constructor == null) {
                // The constructor is looked up by its parameter types, Object, int and the marker
                // class, once, and is then reused from constructorRef.
                constructor = ItemCellLabelType.Empty::class.java
                    .getDeclaredConstructor(
                        Any::class.java, // value: kotlin.Any?
                        Int::class.javaPrimitiveType, // mask0: kotlin.Int
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            }
            // The mask -1 makes the constructor ignore the value passed and use the default.
            return constructor.newInstance(
                value,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ItemCellLabelType.Empty?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        valueAdapter.toJson(writer, value_.value)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ItemCellLabelType.Empty)"
}
