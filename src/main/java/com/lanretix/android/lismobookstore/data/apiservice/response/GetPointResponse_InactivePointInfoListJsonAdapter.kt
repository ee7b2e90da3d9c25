/*
 * Parses and writes GetPointResponse.InactivePointInfoList, which wraps a list of
 * InactivePointInfo under the inactivePointInfo key. The list goes to a Moshi adapter for
 * List<InactivePointInfo>, which reads each element with the adapter Moshi holds for that element
 * type. A bitmask records whether the key appeared. It then chooses between the primary
 * constructor and the reflected defaults-aware one.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetPointResponse_InactivePointInfoListJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetPointResponse.InactivePointInfoList>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "inactivePointInfo"
    )
    /**
     * Types.newParameterizedType keeps the element type, so Moshi can choose an adapter for the
     * elements instead of treating them as untyped values.
     */
    private val nullableListOfInactivePointInfoAdapter: JsonAdapter<List<GetPointResponse.InactivePointInfo>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                GetPointResponse.InactivePointInfo::class.java
            ),
            emptySet(), "inactivePointInfo"
        )

    @Volatile
    private var constructorRef: Constructor<GetPointResponse.InactivePointInfoList>? = null
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "GetPointResponse.InactivePointInfoList" + ")"
    }

    override fun fromJson(reader: JsonReader): GetPointResponse.InactivePointInfoList {
        var mask0 = -1
        reader.beginObject()
        var inactivePointInfo: List<GetPointResponse.InactivePointInfo>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    inactivePointInfo = nullableListOfInactivePointInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 means the key appeared, even as null or an empty array. An absent key leaves mask0 at
        // -1, and the constructor path below supplies the declared default for the list.
        return if (mask0 == -2) {
            GetPointResponse.InactivePointInfoList(inactivePointInfo)
        } else {
            var localConstructor: Constructor<GetPointResponse.InactivePointInfoList>? = constructorRef
            if (localConstructor == null) {
                localConstructor = GetPointResponse.InactivePointInfoList::class.java.getDeclaredConstructor(
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = localConstructor
            }
            // Arguments follow the looked-up signature: the list, the mask with bit 0 still set,
            // and null for the marker.
            localConstructor!!.newInstance(inactivePointInfo, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, list: GetPointResponse.InactivePointInfoList?) {
        if (null == list) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The inactivePointInfo key is always emitted; a null list is passed to the list adapter
        // as null.
        writer.name("inactivePointInfo")
        nullableListOfInactivePointInfoAdapter.toJson(writer, list.inactivePointInfo)
        writer.endObject()
    }
}
