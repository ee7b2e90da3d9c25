/*
 * Converts CoreApiResponse to and from JSON with Moshi. fromJson matches each key against a fixed
 * name table, decodes the value with a per-type delegate adapter, and collects it in a local. It
 * then copies the collected values onto a newly constructed instance. toJson writes all four
 * fields in a fixed order.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.io.IOException

/**
 * GeneratedJsonAdapter for [CoreApiResponse].
 */
class CoreApiResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CoreApiResponse>() {

	/**
	 * The positions 0 to 3 are the branch numbers in fromJson's when, so the names and branches
	 * must be reordered together or values land in the wrong fields.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("result", "mainteInfo", "partialMainteInfo", "replaceResultCode")
	/**
	 * Delegate adapters are looked up from moshi once, at construction, and reused on every call.
	 */
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "result")
	private val nullableListOfMainteInfoAdapter: JsonAdapter<List<CoreApiResponse.MainteInfo>?> = moshi.adapter(Types.newParameterizedType(List::class.java, CoreApiResponse.MainteInfo::class.java), emptySet(), "mainteInfoList")
	private val nullablePartialMainteInfoAdapter: JsonAdapter<CoreApiResponse.PartialMainteInfo?> = moshi.adapter(CoreApiResponse.PartialMainteInfo::class.java, emptySet(), "partialMainteInfo")
	private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "replaceResultCode")

	override fun toString(): String {
		val s = StringBuilder(37)
		s.append("GeneratedJsonAdapter(").append("CoreApiResponse").append(')')
		return s.toString()
	}

	override fun fromJson(reader: JsonReader): CoreApiResponse {
		reader.beginObject()

		var result: String? = null
		var mainteInfoList: List<CoreApiResponse.MainteInfo>? = null
		// The set flags tell an explicit JSON null apart from an absent key: a null from the
		// document overwrites the default, while an absent key leaves it.
		var mainteInfoSet = false
		var partialMainteInfo: CoreApiResponse.PartialMainteInfo? = null
		var partialMainteInfoSet = false
		var replaceResultCode: Int? = null

		while (reader.hasNext()) {
			val index = reader.selectName(options)
			if (index == -1) {
				// Unknown name, skip it.
				reader.skipName()
				reader.skipValue()
				continue
			}
			when (index) {
				0 -> {
					// An explicit null result throws instead of falling back to the empty default.
					val fromJson = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
					result = fromJson
				}

				1 -> {
					mainteInfoList = nullableListOfMainteInfoAdapter.fromJson(reader)
					mainteInfoSet = true
				}

				2 -> {
					partialMainteInfo = nullablePartialMainteInfoAdapter.fromJson(reader)
					partialMainteInfoSet = true
				}

				3 -> {
					// The same rule applies here: an explicit null throws, and a missing key
					// leaves the field at 0.
					val fromJson = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("replaceResultCode", "replaceResultCode", reader)
					replaceResultCode = fromJson
				}
			}
		}

		reader.endObject()

		// Construct instance, then apply the values read from the JSON, keeping defaults for absent keys.
		val instance = CoreApiResponse()
		// Example: {"result":"X1","other":1} skips "other" and yields result "X1", a null
		// mainteInfoList, a null partialMainteInfo and replaceResultCode 0.
		instance.result = result ?: instance.result
		if (mainteInfoSet) {
			instance.mainteInfoList = mainteInfoList
		}
		if (partialMainteInfoSet) {
			instance.partialMainteInfo = partialMainteInfo
		}
		instance.replaceResultCode = replaceResultCode ?: instance.replaceResultCode
		return instance
	}

	@Throws(IOException::class)
	override fun toJson(writer: JsonWriter, value_: CoreApiResponse?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()
		writer.name("result")
		stringAdapter.toJson(writer, value_.result)
		writer.name("mainteInfo")
		nullableListOfMainteInfoAdapter.toJson(writer, value_.mainteInfoList)
		writer.name("partialMainteInfo")
		nullablePartialMainteInfoAdapter.toJson(writer, value_.partialMainteInfo)
		// replaceResultCode is written as well, so reading this output back through fromJson
		// restores it.
		writer.name("replaceResultCode")
		intAdapter.toJson(writer, value_.replaceResultCode)
		writer.endObject()
	}
}
