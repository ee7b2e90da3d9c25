/*
 * Reads and writes GetPointResponse, whose single pointIf field goes through a nested adapter.
 * fromJson records in a bitmask which constructor parameters appeared in the JSON. It then calls
 * either the primary constructor or, by reflection, the defaults-aware constructor, so that
 * missing parameters take their declared defaults.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetPointResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetPointResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("pointIf")
    private val nullablePointIfAdapter: JsonAdapter<GetPointResponse.PointIf?> = moshi.adapter(
        GetPointResponse.PointIf::class.java,
        emptySet(), "pointIf"
    )

    @Volatile
    private var constructorRef: Constructor<GetPointResponse>? = null
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "GetPointResponse" + ")"
    }

    override fun fromJson(reader: JsonReader): GetPointResponse {
        // All bits start set, meaning every parameter is missing; reading pointIf clears bit 0,
        // giving -2.
        var mask0 = -1
        reader.beginObject()
        var pointIf: GetPointResponse.PointIf? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pointIf = nullablePointIfAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 means pointIf was present, even as null, so the plain constructor applies. Otherwise
        // mask -1 is passed, and its set bit 0 tells the constructor to use the default for
        // pointIf.
        return if (mask0 == -2) {
            GetPointResponse(pointIf)
        } else {
            var localConstructor: Constructor<GetPointResponse>? = constructorRef
            if (localConstructor == null) {
                localConstructor = GetPointResponse::class.java.getDeclaredConstructor(
                    GetPointResponse.PointIf::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = localConstructor
            }
            localConstructor!!.newInstance(pointIf, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, resp: GetPointResponse?) {
        if (null == resp) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pointIf")
        nullablePointIfAdapter.toJson(writer, resp.pointIf)
        writer.endObject()
    }
}
