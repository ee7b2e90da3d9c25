/*
 * Holds the fields shared by core API replies and derives an integer result code and a success
 * flag from them; subclasses may override resultCode and getMainteMessage.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class CoreApiResponse {
	
	@Json(name = "result")
	var result = ""

	@Json(name = "mainteInfo")
	var mainteInfoList: List<MainteInfo>? = null

	/**
	 * Only the first maintenance entry is read; a null or empty list gives null.
	 */
	open fun getMainteMessage() = mainteInfoList?.firstOrNull()?.mainteMessage

	@Json(name = "partialMainteInfo")
	var partialMainteInfo: PartialMainteInfo? = null
	
	var replaceResultCode = 0
	
	// A positive replacement code takes precedence; an empty result maps to code 2.
	open val resultCode: Int
		get() = if (replaceResultCode > 0) replaceResultCode else if (result.isEmpty()) 2 else ResultCodeRepositoryImpl.parseResultCodeFromCoreApi(result)

	/**
	 * Compares the raw result string only, so a positive replaceResultCode does not affect it.
	 */
	val isSuccess: Boolean
		get() = result == RESULT_SUCCESS

	data class MainteInfo(
		@Json(name = "storeType") val storeType: String?,
		@Json(name = "mainteMessage") val mainteMessage: String?
	)
	
	data class PartialMainteInfo(@Json(name = "resultCode") val resultCode: String?)

	companion object {
		const val RESULT_SUCCESS = "S00001"
	}
	
}
