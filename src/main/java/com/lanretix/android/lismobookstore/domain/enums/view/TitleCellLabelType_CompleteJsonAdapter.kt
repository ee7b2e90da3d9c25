/*
 * Reads and writes TitleCellLabelType.Complete as an object with one int field, "value". Because
 * that field has a default, fromJson records in a bit mask whether the field was present. If it
 * was, the ordinary constructor is called. If not, the Kotlin default-arguments constructor is
 * looked up by reflection, cached in a volatile field and handed the mask, so the default resource
 * id is filled in.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.lanretix.android.lismobookstore.domain.enums.view.TitleCellLabelType.Complete
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import util.array.EmptyAnnotations
import java.lang.reflect.Constructor

class TitleCellLabelType_CompleteJsonAdapter(moshi: Moshi) : JsonAdapter<TitleCellLabelType.Complete>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, EmptyAnnotations.emptySet(),
            "value")

    @Volatile
    private var constructorCache: Constructor<Complete>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"TitleCellLabelType.Complete"})"

    override fun fromJson(reader: JsonReader): Complete {
        // The initial 0 is only a placeholder; when the key is absent, bit 0 of the mask stays set
        // and the constructor ignores this value.
        var value: Int? = 0
        // Bit 0 is cleared once "value" is read; -2 means no default is needed
        var satisfiedCount: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    value = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                            "value", reader)
                    // -1 has all bits set, and -1 and 1.inv() gives -2, which clears only bit 0.
                    satisfiedCount = satisfiedCount and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the mask is still -1, the key never appeared, so the reflective path must apply the
        // default.
        if (satisfiedCount == -2) {
            return Complete(value!!)
        } else {
            // The volatile field is read once into a local; threads racing here may each look up
            // the constructor, and the last write is the one kept.
            val localConstructor: Constructor<Complete>? = this.constructorCache
            // The synthetic signature is (int value, int mask, DefaultConstructorMarker); the mask
            // tells Kotlin which parameters should take their defaults.
            val constructor = localConstructor ?: Complete::class.java.getDeclaredConstructor(
                    Integer.TYPE,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorCache = it }
            // Passes null for the marker parameter.
            return constructor.newInstance(value, satisfiedCount,null)
        }
    }

    override fun toJson(writer: JsonWriter, value: Complete?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        // The value is always written, even when it equals the default.
        intAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
