/*
 * Maps GetPointResponse.Control to and from a JSON object holding only resultCd. Parsing uses a
 * bitmask to track whether resultCd appeared. It builds the object directly when it did, or
 * through the reflected defaults-aware constructor when it did not, so an absent key yields the
 * declared default rather than null.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetPointResponse_ControlJsonAdapter(moshi: Moshi) : JsonAdapter<GetPointResponse.Control>() {

    private val options: JsonReader.Options = JsonReader.Options.of("resultCd")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "resultCd"
    )

    @Volatile
    private var constructorRef: Constructor<GetPointResponse.Control>? = null
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "GetPointResponse.Control" + ")"
    }

    override fun fromJson(reader: JsonReader): GetPointResponse.Control {
        var mask0 = -1
        reader.beginObject()
        var resultCd: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is accepted here and still clears the bit, so an explicit null
                    // is passed through instead of the default.
                    resultCd = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return if (mask0 == -2) {
            GetPointResponse.Control(resultCd)
        } else {
            // The constructor is looked up once and kept in constructorRef. Its signature is the
            // String parameter, the int mask and the marker type, matched by the call with
            // (resultCd, mask0, null).
            var localConstructor: Constructor<GetPointResponse.Control>? = constructorRef
            if (localConstructor == null) {
                localConstructor = GetPointResponse.Control::class.java.getDeclaredConstructor(
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = localConstructor
            }
            localConstructor!!.newInstance(resultCd, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, control: GetPointResponse.Control?) {
        // A null control cannot be written; nullable output needs this adapter wrapped with
        // nullSafe().
        if (null == control) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("resultCd")
        nullableStringAdapter.toJson(writer, control.resultCd)
        writer.endObject()
    }
}
