/*
 * Converts EmptyFavorites to and from a JSON object whose only key, favorite, holds a list of
 * strings. fromJson records in a bit mask whether favorite was seen. When it was, the public
 * constructor is called. When it was not, a reflective constructor that applies the class's own
 * default for favorite is looked up once and cached in constructorRef.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse.EmptyFavorites
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetUserAttributeResponse_EmptyFavoritesJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EmptyFavorites>() {
    private val options: JsonReader.Options = JsonReader.Options.of("favorite")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java
            ),
            emptySet(),
            "favorite"
        )

    override fun toString(): String {
        val sb = StringBuilder(61)
        sb.append("GeneratedJsonAdapter(").append("GetUserAttributeResponse.EmptyFavorites")
            .append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): EmptyFavorites {
        reader.beginObject()
        var favorite: List<String>? = null
        // All bits set means every parameter still needs its default; clearing bit 0 records that
        // favorite was supplied, even when its value was JSON null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    favorite = nullableListOfStringAdapter.fromJson(reader)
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
        // With favorite present, -1 and ~1 gives -2, which equals ~1, so the direct constructor
        // runs; with favorite absent, mask0 stays -1 and the default path is taken.
        return if (mask0 == 1.inv()) {
            EmptyFavorites(favorite)
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<EmptyFavorites> =
                this.constructorRef ?: EmptyFavorites::class.java.getDeclaredConstructor(
                    MutableList::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            // The mask tells the constructor which parameters to fill with defaults, and the
            // trailing null fills the marker slot in its signature.
            localConstructor.newInstance(favorite, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: EmptyFavorites?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("favorite")
        nullableListOfStringAdapter.toJson(writer, value_.favorite)
        writer.endObject()
    }

    /**
     * Volatile, so a constructor cached by one thread is visible to others; two threads that race
     * can both perform the lookup and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<EmptyFavorites>? = null
}
