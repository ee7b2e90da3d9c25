/*
 * Maps the ProcessResult object of a point response to and from JSON for Moshi, covering nine
 * keys: seven strings, one nullable integer and two nested list wrappers. One shared string
 * adapter serves all seven string keys, and the nested objects go to adapters Moshi supplies for
 * their types. fromJson fills local variables while tracking in a bitmask which keys appeared. It
 * then calls the constructor directly, or, if any key was absent, a cached reflective constructor
 * that applies defaults. toJson writes all nine names in the order of the options list.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetPointResponse_ProcessResultJsonAdapter(moshi: Moshi) :
    JsonAdapter<GetPointResponse.ProcessResult>() {

    /**
     * The index of each name here is the value selectName returns, so the when branches and their
     * mask bits must keep this order; adding a key needs a new index, a new bit and an updated
     * full-mask constant.
     */
    private val options = JsonReader.Options.of(
        "useableCmnPoint",
        "useableAuIdPoint",
        "useableLtdPoint01",
        "inactivePoint",
        "gettableInactivePoint",
        "toBeInvalidPointInfoList",
        "inactivePointInfoList",
        "tempObtnPoint",
        "pointUseable",
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "useableCmnPoint")
    /**
     * Uses the boxed Integer class to match the nullable Int? field; gettableInactivePoint is the
     * only integer key.
     */
    private val nullableIntAdapter:JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(),"gettableInactivePoint")
    private val nullableToBeInvalidPointInfoListAdapter: JsonAdapter<GetPointResponse.ToBeInvalidPointInfoList?> =
        moshi.adapter(GetPointResponse.ToBeInvalidPointInfoList::class.java, emptySet(), "toBeInvalidPointInfoList")
    private val nullableInactivePointInfoListAdapter: JsonAdapter<GetPointResponse.InactivePointInfoList?> =
        moshi.adapter(GetPointResponse.InactivePointInfoList::class.java, emptySet(), "inactivePointInfoList")

    override fun fromJson(reader: JsonReader): GetPointResponse.ProcessResult? {
        // Starts with all 32 bits set; branch n clears bit n, so after the loop any set bits among
        // the low nine mark keys the JSON lacked.
        var mask0 = -1
        var useableCmnPoint: String? = null
        var useableAuIdPoint: String? = null
        var useableLtdPoint01: String? = null
        var inactivePoint: String? = null
        var gettableInactivePoint: Int? = null
        var toBeInvalidPointInfoList: GetPointResponse.ToBeInvalidPointInfoList? = null
        var inactivePointInfoList: GetPointResponse.InactivePointInfoList? = null
        var tempObtnPoint: String? = null
        var pointUseable: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown names yield -1; a repeated key runs its branch again, overwriting the
            // earlier value, and clearing an already cleared bit changes nothing.
            when (reader.selectName(options)) {
                0 -> {
                    useableCmnPoint = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null still counts as present here, so the field becomes
                    // null rather than its default.
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    useableAuIdPoint = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    useableLtdPoint01 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    inactivePoint = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    gettableInactivePoint = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    toBeInvalidPointInfoList = nullableToBeInvalidPointInfoListAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    inactivePointInfoList = nullableInactivePointInfoListAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    tempObtnPoint = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    pointUseable = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a whole nested array or object, so unknown structured
                    // fields do not break the loop.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffe00 is -1 with bits 0 through 8 cleared, meaning all nine keys were seen; if only
        // pointUseable was missing, mask0 would be 0xffffff00 with bit 8 still set, and the else
        // branch runs.
        if (mask0 == 0xfffffe00.toInt()) {
            return GetPointResponse.ProcessResult(
                useableCmnPoint = useableCmnPoint,
                useableAuIdPoint = useableAuIdPoint,
                useableLtdPoint01 = useableLtdPoint01,
                inactivePoint = inactivePoint,
                gettableInactivePoint = gettableInactivePoint,
                toBeInvalidPointInfoList = toBeInvalidPointInfoList,
                inactivePointInfoList = inactivePointInfoList,
                tempObtnPoint = tempObtnPoint,
                pointUseable = pointUseable,
            )
        } else {
            // The parameter list matches the one Kotlin generates for constructors with defaults:
            // the nine fields, with the nullable Int as boxed Integer, then a primitive int mask
            // and the marker type. The result is cached, so reflection normally runs once per
            // adapter.
            val localConstructor = this.constructorRef ?:
            GetPointResponse.ProcessResult::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                GetPointResponse.ToBeInvalidPointInfoList::class.java,
                GetPointResponse.InactivePointInfoList::class.java,
                String::class.java,
                String::class.java,
                kotlin.Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Each bit still set in mask0 selects the default for that parameter; the trailing
            // null fills the marker slot.
            return localConstructor.newInstance(
                useableCmnPoint,
                useableAuIdPoint,
                useableLtdPoint01,
                inactivePoint,
                gettableInactivePoint,
                toBeInvalidPointInfoList,
                inactivePointInfoList,
                tempObtnPoint,
                pointUseable,
                mask0,
                null
            )
        }
    }

    /**
     * Shared across calls and marked volatile so that a constructor stored by one thread is
     * visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<GetPointResponse.ProcessResult>? = null

    override fun toJson(writer: JsonWriter, result: GetPointResponse.ProcessResult?) {
        if (result == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All nine names are written even when a field is null; what then appears for the value
        // depends on the nested adapter and the writer's settings.
        writer.beginObject()
        writer.name("useableCmnPoint")
        nullableStringAdapter.toJson(writer, result.useableCmnPoint)
        writer.name("useableAuIdPoint")
        nullableStringAdapter.toJson(writer, result.useableAuIdPoint)
        writer.name("useableLtdPoint01")
        nullableStringAdapter.toJson(writer, result.useableLtdPoint01)
        writer.name("inactivePoint")
        nullableStringAdapter.toJson(writer, result.inactivePoint)
        writer.name("gettableInactivePoint")
        nullableIntAdapter.toJson(writer, result.gettableInactivePoint)
        writer.name("toBeInvalidPointInfoList")
        nullableToBeInvalidPointInfoListAdapter.toJson(writer, result.toBeInvalidPointInfoList)
        writer.name("inactivePointInfoList")
        nullableInactivePointInfoListAdapter.toJson(writer, result.inactivePointInfoList)
        writer.name("tempObtnPoint")
        nullableStringAdapter.toJson(writer, result.tempObtnPoint)
        writer.name("pointUseable")
        nullableStringAdapter.toJson(writer, result.pointUseable)
        writer.endObject()
    }

    /**
     * Capacity 52 equals the string's length: 21 + 30 + 1.
     */
    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(")
        append("GetPointResponse.ProcessResult")
        append(')')
    }
}
