/*
 * Converts one favorite's Data to and from a JSON object with a single key, date, read as a
 * nullable string. fromJson marks in a bit mask whether date appeared. It builds Data directly
 * when date appeared, or through a reflective constructor cached after first use that applies the
 * class default when it did not. toJson always passes date to the writer.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse.Favorites.Data
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetUserAttributeResponse_Favorites_DataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("date")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "date"
        )

    override fun toString(): String {
        // 61 is the output length: 21 for the prefix, 39 for the nested class name and 1 for the
        // closing parenthesis.
        val sb = StringBuilder(61)
        sb.append("GeneratedJsonAdapter(").append("GetUserAttributeResponse.Favorites.Data")
            .append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): Data {
        reader.beginObject()
        var date: String? = null
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    date = nullableStringAdapter.fromJson(reader)
                    // Any value for date, null included, counts as supplied.
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // {"date": null} gives mask -2 and so Data(null), while {} keeps -1 and takes the default
        // path.
        return if (mask0 == 1.inv()) {
            Data(date)
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<Data> = this.constructorRef ?: Data::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                this.constructorRef = it
            }
            localConstructor.newInstance(date, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("date")
        nullableStringAdapter.toJson(writer, value_.date)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<Data>? = null
}
