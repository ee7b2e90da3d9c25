/*
 * Models the drmid terminal-list reply on top of CoreApiResponse, adding a retrievedData block
 * with the drmid result, service uid, line count and terminal entries. resultCode combines the
 * inherited replaceResultCode and result with this drmid result before falling back to the shared
 * core API parser.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 端末一覧（drmid）APLレスポンスデータ
 */
@JsonClass(generateAdapter = true)
class GetTerminalListDrmidAplResponse : CoreApiResponse() {
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    data class RetrievedData(
        @Json(name = "coreProcessingData")
        val coreProcessingData: CoreProcessingData
    ) {
        data class CoreProcessingData(
            @Json(name = "drmidResult")
            val drmidResult: String,
            @Json(name = "drmidSvcuid")
            val drmidSvcuid: String?,
            @Json(name = "dataLine")
            val dataLine: Int,
            @Json(name = "terminalList")
            val terminalList: List<TerminalData>?
        )

        data class TerminalData(
            @Json(name = "registDate")
            val registDate: String?,
            @Json(name = "terminalType")
            val terminalType: String?,
            @Json(name = "cdevid")
            val cdevid: String?
        )
    }

    /**
     * Null whenever retrievedData is missing; otherwise the drmid result string from the body.
     */
    val drmidResult: String? get() = retrievedData?.coreProcessingData?.drmidResult

    override val resultCode: Int
        get() = when {
            // A positive replaceResultCode overrides every other branch.
            replaceResultCode > 0 -> replaceResultCode
            // This check runs before the drmid one, so an empty result gives 2 even when
            // drmidResult holds an error value.
            result.isEmpty() -> 2 // ResultがNULLの場合
            // Any non-empty drmidResult other than S00001 maps to 289; for example, "E00002" gives
            // 289, while S00001 or an empty string falls through to parsing result.
            retrievedData?.coreProcessingData?.drmidResult?.isNotEmpty() == true && retrievedData?.coreProcessingData?.drmidResult != "S00001" -> 289
            else -> ResultCodeRepositoryImpl.parseResultCodeFromCoreApi(result)
        }
}
