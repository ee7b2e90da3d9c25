/*
 * Converts the PointIf part of a point response between JSON and objects for Moshi, handing its
 * two members, control and processResult, to adapters that Moshi resolves once when this adapter
 * is built. Reading records each recognized key in a bitmask. When both keys were seen, the
 * constructor is called directly. Otherwise a constructor found by reflection takes the mask, so
 * that absent members get their defaults. That constructor is cached in a volatile field shared by
 * all reads, and writing emits both names in a fixed order.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetPointResponse_PointIfJsonAdapter(moshi:Moshi):JsonAdapter<GetPointResponse.PointIf>(){
	// JSON 中可识别的字段名称
	private val options = JsonReader.Options.of(
			"control",
			"processResult"
	)

	// 可空字段的适配器，不带任何限定注解
	private val nullableControlAdapter: JsonAdapter<GetPointResponse.Control?> =
		moshi.adapter(GetPointResponse.Control::class.java, emptySet(), "control")
	private val nullableProcessResultAdapter: JsonAdapter<GetPointResponse.ProcessResult?> =
			moshi.adapter(GetPointResponse.ProcessResult::class.java, emptySet(), "processResult")

	/**
	 * The capacity 46 is exactly the length of the result: 21 characters of prefix, 24 of the type
	 * name and one closing parenthesis.
	 */
	override fun toString(): String = buildString(46) {
		append("GeneratedJsonAdapter(")
		append("GetPointResponse.PointIf")
		append(')')
	}

	// 从 JSON 读取（反序列化）
	override fun fromJson(reader: JsonReader): GetPointResponse.PointIf? {
		val localReader = reader
		reader.beginObject(); // 位于对象开始时的读取器
		var control: GetPointResponse.Control? = null
		var processResult: GetPointResponse.ProcessResult? = null
		var mask0 = -1 // 每个已读取的字段清除其对应的位
		while (reader.hasNext()) { // 直到到达对象末尾
			when (reader.selectName(options)) {  // 选择下一个以跳过不明字段名称
				0 -> {
					control = nullableControlAdapter.fromJson(localReader) //使用适配器读取值
					// A key present with an explicit JSON null still clears its bit, so the member
					// is set to null rather than left to its default.
					mask0 = mask0 and 0x00000001.inv() // 标记该字段已被读取
				}
				1 -> {
					processResult = nullableProcessResultAdapter.fromJson(localReader) //使用适配器读取值
					mask0 = mask0 and 0x00000002.inv() // 标记该字段已被读取
				}
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		localReader.endObject() // 到达物体末端的读取器
		// 所有字段都已读取时直接调用构造函数
		if (mask0 == 0xfffffffc.toInt()) {
			// Reached only when mask0 equals 0xfffffffc, which is -1 with bits 0 and 1 cleared; if
			// the JSON held only control, mask0 would be 0xfffffffe and the reflective path below
			// runs instead.
			return GetPointResponse.PointIf( //使用获得的值尝试实例化
					control,
					processResult
			)
		} // 有字段缺失时，通过反射使用带默认值的构造函数
		// The lookup runs only while constructorRef is null; the Integer.TYPE slot receives mask0,
		// whose still-set bits pick the defaulted parameters, and the marker slot receives null.
		val localConstructor: Constructor<GetPointResponse.PointIf> =
		this.constructorRef ?: GetPointResponse.PointIf::class.java.getDeclaredConstructor(
				GetPointResponse.Control::class.java,
				GetPointResponse.ProcessResult::class.java,
				Integer.TYPE,
				Util.DEFAULT_CONSTRUCTOR_MARKER
		).also { this.constructorRef = it }
		return localConstructor.newInstance(control, processResult, mask0, null) //使用默认值实例化
	}

	/**
	 * Read once per call into a local; two threads racing on first use may each do the lookup, and
	 * the later write is kept.
	 */
	@Volatile
	private var constructorRef: Constructor<GetPointResponse.PointIf>? = null

	// 写入 JSON（序列化）
	override fun toJson(writer: JsonWriter, pointIf: GetPointResponse.PointIf?) {
		val localWriter = writer
		if (pointIf == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") //值为空时抛出异常
		}
		localWriter.beginObject()  // 写入对象“PointIf”的开头
		localWriter.name("control")  // 写入“control”名称的位置
		nullableControlAdapter.toJson(localWriter, pointIf.control)
		localWriter.name("processResult")  //写“processResult”的位置
		nullableProcessResultAdapter.toJson(localWriter, pointIf.processResult)
		localWriter.endObject() //物体的末端是“PointIf”
	}
}
