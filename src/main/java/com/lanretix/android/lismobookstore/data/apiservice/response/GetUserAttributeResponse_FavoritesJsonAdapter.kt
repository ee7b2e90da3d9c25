/*
 * Converts Favorites to and from a JSON object with one key, favorite, whose value is an object
 * mapping string keys to Data entries. Each entry is decoded by the Data adapter that Moshi
 * supplies for the map's value type. fromJson reads the map and records its presence in a bit
 * mask. It then picks the direct constructor when favorite was given, or a cached reflective
 * constructor that fills in the default when it was not.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse.Favorites
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse.Favorites.Data
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetUserAttributeResponse_FavoritesJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Favorites>() {
    private val options: JsonReader.Options = JsonReader.Options.of("favorite")

    /**
     * Reading the nested object, including every Data value, is left entirely to this delegate; a
     * JSON null gives a null map.
     */
    private val nullableMapOfStringDataAdapter: JsonAdapter<Map<String, Data>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Data::class.java
            ),
            emptySet(),
            "favorite"
        )

    override fun toString(): String {
        // 56 is the length of the result: 21 for the prefix, 34 for the nested class name and 1
        // for the closing parenthesis.
        val sb = StringBuilder(56)
        sb.append("GeneratedJsonAdapter(").append("GetUserAttributeResponse.Favorites").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): Favorites {
        reader.beginObject()
        var favorite: Map<String, Data>? = null
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    favorite = nullableMapOfStringDataAdapter.fromJson(reader)
                    // Clearing bit 0 marks favorite as supplied even when its value was JSON null,
                    // so an explicit null reaches the constructor instead of the default.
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
        // If favorite never appeared, mask0 stays -1, which differs from ~1 (-2), and the
        // reflective path lets Favorites compute its own default.
        return if (mask0 == 1.inv()) {
            Favorites(favorite)
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<Favorites> =
                this.constructorRef ?: Favorites::class.java.getDeclaredConstructor(
                    MutableMap::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(favorite, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Favorites?) {
        // A null Favorites is refused here; writing one requires the nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("favorite")
        nullableMapOfStringDataAdapter.toJson(writer, value_.favorite)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<Favorites>? = null
}
