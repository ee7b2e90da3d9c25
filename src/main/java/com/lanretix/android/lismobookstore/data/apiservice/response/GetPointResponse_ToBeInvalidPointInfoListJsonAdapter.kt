/*
 * Handles the wrapper object around a list of ToBeInvalidPointInfo entries for Moshi. Its only
 * key, toBeInvalidPointInfo, is read and written through a list adapter that Moshi builds from a
 * parameterized List type and that resolves an adapter for the elements. As in the other point
 * adapters, a one-bit mask chooses between the direct constructor and a cached reflective
 * constructor that supplies the default when the key is absent.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetPointResponse_ToBeInvalidPointInfoListJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetPointResponse.ToBeInvalidPointInfoList>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "toBeInvalidPointInfo"
    )

    /**
     * MutableList::class.java and List::class.java both name java.util.List at runtime, so Moshi's
     * collection adapter produces a List of entries.
     */
    private val nullableListOfToBeInvalidPointInfoAdapter: JsonAdapter<List<GetPointResponse.ToBeInvalidPointInfo>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java, GetPointResponse.ToBeInvalidPointInfo::class.java
            ), emptySet(), "toBeInvalidPointInfo"
        )

    override fun fromJson(reader: JsonReader): GetPointResponse.ToBeInvalidPointInfoList? {
        var mask0 = -1
        var toBeInvalidPointInfo: List<GetPointResponse.ToBeInvalidPointInfo>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is the only known name; a repeated key overwrites the list read earlier.
            when (reader.selectName(options)) {
                0 -> {
                    // toBeInvalidPointInfo
                    toBeInvalidPointInfo = nullableListOfToBeInvalidPointInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe is -1 with bit 0 cleared: the key appeared, even if its value was null. An
        // object without that key keeps mask0 at -1 and takes the default path.
        if (mask0 == 0xfffffffe.toInt()) {
            return GetPointResponse.ToBeInvalidPointInfoList(
                toBeInvalidPointInfo = toBeInvalidPointInfo
            )
        } else {
            // Looks up the constructor that takes List, the primitive int mask and the marker, and
            // stores it so later calls skip reflection.
            val localConstructor: Constructor<GetPointResponse.ToBeInvalidPointInfoList> =
            this.constructorRef ?: GetPointResponse.ToBeInvalidPointInfoList::class.java.getDeclaredConstructor(
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            return localConstructor.newInstance(toBeInvalidPointInfo, mask0, null)
        }
    }

    @Volatile
    private var constructorRef: Constructor<GetPointResponse.ToBeInvalidPointInfoList>? = null

    /**
     * Null input throws; otherwise the key is always written, with the list going through the same
     * adapter used for reading.
     */
    override fun toJson(writer: JsonWriter, value: GetPointResponse.ToBeInvalidPointInfoList?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("toBeInvalidPointInfo")
        nullableListOfToBeInvalidPointInfoAdapter.toJson(writer, value.toBeInvalidPointInfo)
        writer.endObject()
    }

    /**
     * 63 matches the result length: 21 + 41 + 1.
     */
    override fun toString(): String = buildString(63) {
        append("GeneratedJsonAdapter(")
        append("GetPointResponse.ToBeInvalidPointInfoList")
        append(')')
    }
}
