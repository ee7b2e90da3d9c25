/*
 * Reads and writes one ToBeInvalidPointInfo entry for Moshi: three nullable integer amounts and
 * toBeInvalidDate as a string. One integer adapter serves the three amount keys, and a string
 * adapter handles the date key. Parsing records the keys it sees in a bitmask. It uses the direct
 * constructor when all four keys appeared, and otherwise a cached reflective constructor that
 * fills in defaults. Writing emits the four names in a fixed order.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class GetPointResponse_ToBeInvalidPointInfoJsonAdapter(moshi: Moshi) :
	JsonAdapter<GetPointResponse.ToBeInvalidPointInfo>() {

	/**
	 * This order sets the indexes returned by selectName, which the when branches and mask bits 0
	 * to 3 depend on.
	 */
	private val options =
			JsonReader.Options.of("toBeInvalidCmnPoint", "toBeInvalidAuIdPoint", "toBeInvalidLtdPoint01", "toBeInvalidDate")

	private val nullableIntAdapter: com.squareup.moshi.JsonAdapter<Int?> =
		moshi.adapter(Int::class.javaObjectType, emptySet(), "toBeInvalidCmnPoint")

	private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
			moshi.adapter(String::class.java, emptySet(), "toBeInvalidDate")

	/**
	 * Capacity 59 is the exact length: 21 characters of prefix, 37 of the type name and the
	 * closing parenthesis.
	 */
	override fun toString(): String {
		return buildString(59) {
			append("GeneratedJsonAdapter(")
			append("GetPointResponse.ToBeInvalidPointInfo")
			append(')')
		}
	}

	override fun fromJson(reader: JsonReader): GetPointResponse.ToBeInvalidPointInfo? {
		var mask0: Int = -1
		var toBeInvalidCmnPoint: Int? = null
		var toBeInvalidAuIdPoint: Int? = null
		var toBeInvalidLtdPoint01: Int? = null
		var toBeInvalidDate: String? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					// toBeInvalidCmnPoint
					toBeInvalidCmnPoint = nullableIntAdapter.fromJson(reader)
					mask0 = mask0 and 0x00000001.inv()
				}
				1 -> {
					// toBeInvalidAuIdPoint
					toBeInvalidAuIdPoint = nullableIntAdapter.fromJson(reader)
					mask0 = mask0 and 0x00000002.inv()
				}
				2 -> {
					// toBeInvalidLtdPoint01
					toBeInvalidLtdPoint01 = nullableIntAdapter.fromJson(reader)
					mask0 = mask0 and 0x00000004.inv()
				}
				3 -> {
					// toBeInvalidDate
					toBeInvalidDate = nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0x00000008.inv()
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// 0xfffffff0 is -1 with the low four bits cleared, so every key was present; an entry
		// lacking only toBeInvalidDate leaves mask0 at 0xfffffff8 and goes to the else branch.
		if (mask0 == 0xfffffff0.toInt()) {
			return GetPointResponse.ToBeInvalidPointInfo(
				toBeInvalidCmnPoint,
				toBeInvalidAuIdPoint,
				toBeInvalidLtdPoint01,
				toBeInvalidDate,
			)
		} else {
			val localConstructor =
			this.constructorRef ?: kotlin.run {
				// Parameter types must match the generated defaults constructor: boxed Integer for
				// the nullable ints and String for the date, then the primitive int mask and the
				// marker class.
				this.constructorRef = GetPointResponse.ToBeInvalidPointInfo::class.java.getDeclaredConstructor(
						java.lang.Integer::class.java,
						java.lang.Integer::class.java,
						java.lang.Integer::class.java,
						kotlin.String::class.java,
						kotlin.Int::class.javaPrimitiveType,
						com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
				)
				this.constructorRef!!
			}
			// Bits left set in mask0 tell the constructor which of the four parameters take their
			// default values.
			return localConstructor.newInstance(
					toBeInvalidCmnPoint,
					toBeInvalidAuIdPoint,
					toBeInvalidLtdPoint01,
					toBeInvalidDate,
					mask0,
					null
			)
		}
	}

	/**
	 * Cached so the reflective lookup is skipped on later parses; volatile makes a stored value
	 * visible across threads.
	 */
	@Volatile
	private var constructorRef: Constructor<GetPointResponse.ToBeInvalidPointInfo>? = null

	/**
	 * Throws on null input; for an object, all four names are written, including those whose
	 * fields are null.
	 */
	override fun toJson(writer: JsonWriter, value_: GetPointResponse.ToBeInvalidPointInfo?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("toBeInvalidCmnPoint")
		nullableIntAdapter.toJson(writer, value_.toBeInvalidCmnPoint)
		writer.name("toBeInvalidAuIdPoint")
		nullableIntAdapter.toJson(writer, value_.toBeInvalidAuIdPoint)
		writer.name("toBeInvalidLtdPoint01")
		nullableIntAdapter.toJson(writer, value_.toBeInvalidLtdPoint01)
		writer.name("toBeInvalidDate")
		nullableStringAdapter.toJson(writer, value_.toBeInvalidDate)
		writer.endObject()
	}
}
