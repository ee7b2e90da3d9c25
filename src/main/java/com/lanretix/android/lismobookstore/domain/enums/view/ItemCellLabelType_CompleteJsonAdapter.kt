/*
 * Reads and writes ItemCellLabelType.Complete as a JSON object with one int field, resId. The
 * constructor takes the int adapter from Moshi once. fromJson walks the object and uses a bit mask
 * to record whether resId was seen. If it was, the plain constructor builds the object; if not,
 * the Kotlin default-argument constructor does, after being found by reflection and cached in
 * constructorRef. toJson always writes resId.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ItemCellLabelType_CompleteJsonAdapter : JsonAdapter<ItemCellLabelType.Complete> {

    private val options: Options
    private val intAdapter: JsonAdapter<Int>

    constructor(moshi: Moshi) : super() {
        val options = Options.of("resId")
        this.options = options
        val emptySet = setOf<Annotation>()
        val adapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet, "resId")
        this.intAdapter = adapter
    }

    @Volatile
    private var constructorRef: Constructor<ItemCellLabelType.Complete>? = null

    override fun fromJson(reader: JsonReader): ItemCellLabelType.Complete {
        // Starts at 0 rather than null because the default-argument constructor takes a primitive
        // int even when resId is absent; that 0 is then ignored in favour of the default.
        var resId: Int? = 0
        // All bits are set, so every parameter counts as missing until it is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    val intResult = intAdapter.fromJson(reader)
                    if (intResult == null) {
                        throw Util.unexpectedNull("resId", "resId", reader)
                    } else {
                        resId = intResult
                    }
                    // Clearing bit 0 marks resId as supplied; for example, -1 becomes 0xfffffffe,
                    // which is -2.
                    mask0 = mask0 and 0x00000001.inv()
                }
            }
        }
        reader.endObject()
        // Only bit 0 belongs to a parameter, so the mask is either -2 (resId was read) or still -1
        // (resId was absent).
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters present, invoke primary constructor
            return ItemCellLabelType.Complete(
                resId!!
            )
        } else {
            // At least one parameter is absent, use default constructor with mask
            @Suppress("UNCHECKED_CAST")
            var constructor = this.constructorRef
            if (constructor == null) {
                constructor = ItemCellLabelType.Complete::class.java
                    .getDeclaredConstructor(
                        Int::class.javaPrimitiveType, // resId: kotlin.Int
                        Int::class.javaPrimitiveType, // mask0: kotlin.Int
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            }
            // A mask of -1 tells the constructor to use the default for resId and ignore the 0
            // passed in; the trailing null fills the marker parameter.
            return constructor.newInstance(
                resId,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ItemCellLabelType.Complete?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("resId")
        // resId is written even when it equals the default, so the output always contains it.
        intAdapter.toJson(writer, value_.resId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ItemCellLabelType.Complete)"
}
