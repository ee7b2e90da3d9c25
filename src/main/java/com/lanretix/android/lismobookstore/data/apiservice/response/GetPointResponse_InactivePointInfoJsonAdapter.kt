/*
 * Converts GetPointResponse.InactivePointInfo, which holds two nullable integers, to and from
 * JSON. Each key read clears its own bit in mask0. After the object ends, the mask chooses the
 * primary constructor when both keys were present. Otherwise it goes to the reflected
 * defaults-aware constructor, which applies the declared default for every parameter whose bit is
 * still set.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetPointResponse_InactivePointInfoJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetPointResponse.InactivePointInfo>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "toBeActivePoint", "toBeActiveLimitDate"
    )
    /**
     * One boxed Int adapter serves both fields, so JSON nulls are allowed for either value.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "toBeActivePoint"
    )

    @Volatile
    private var constructorRef: Constructor<GetPointResponse.InactivePointInfo>? = null
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "GetPointResponse.InactivePointInfo" + ")"
    }

    override fun fromJson(reader: JsonReader): GetPointResponse.InactivePointInfo {
        var mask0 = -1
        reader.beginObject()
        var toBeActivePoint: Int? = null
        var toBeActiveLimitDate: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    toBeActivePoint = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    toBeActiveLimitDate = nullableIntAdapter.fromJson(reader)
                    // Bit 0 tracks toBeActivePoint and bit 1 tracks toBeActiveLimitDate; clearing
                    // both turns -1 into -4.
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, JSON carrying only toBeActivePoint leaves mask0 at -2 with bit 1 still set,
        // so the else branch runs and toBeActiveLimitDate takes its default.
        return if (mask0 == -4) {
            GetPointResponse.InactivePointInfo(toBeActivePoint, toBeActiveLimitDate)
        } else {
            var localConstructor: Constructor<GetPointResponse.InactivePointInfo>? = constructorRef
            if (localConstructor == null) {
                // The lookup signature must match the parameter list exactly: two boxed Integers,
                // then the primitive int mask and the marker type.
                localConstructor = GetPointResponse.InactivePointInfo::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = localConstructor
            }
            localConstructor!!.newInstance(toBeActivePoint, toBeActiveLimitDate, mask0, null)
        }
    }

    /**
     * Both keys are always written, with a null value handed to the Int adapter as is.
     */
    override fun toJson(writer: JsonWriter, info: GetPointResponse.InactivePointInfo?) {
        if (null == info) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("toBeActivePoint")
        nullableIntAdapter.toJson(writer, info.toBeActivePoint)
        writer.name("toBeActiveLimitDate")
        nullableIntAdapter.toJson(writer, info.toBeActiveLimitDate)
        writer.endObject()
    }
}
