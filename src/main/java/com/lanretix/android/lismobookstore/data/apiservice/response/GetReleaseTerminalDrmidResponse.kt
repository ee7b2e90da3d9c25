/*
 * Models a response with an optional nested drmidBridge block and combines that block with the
 * inherited result and replaceResultCode to derive resultCode.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi resolves this class to the adapter named GetReleaseTerminalDrmidResponseJsonAdapter.
 */
@JsonClass(generateAdapter = true)
class GetReleaseTerminalDrmidResponse : CoreApiResponse() {

    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    data class RetrievedData(
            @param:Json(name = "drmidBridge") val drmidBridge: DrmidBridge?
    ) {

        data class DrmidBridge(
                @param:Json(name = "drmidResult") val drmidResult: String?,
                @param:Json(name = "drmidSvcuid") val drmidSvcuid: String?,
                @param:Json(name = "drmidMbbsFileLine") val drmidMbbsFileLine: Int?,
                @param:Json(name = "drmidReleaseTerminalMbbs") val drmidReleaseTerminalMbbs:
                String?
        )
    }

    /**
     * The checks run in order and the first match wins. A positive replaceResultCode is returned
     * as is. An empty result gives 2. A non-empty drmidResult other than "S00001" gives 289.
     * Otherwise the code is parsed from result. For example, with replaceResultCode 0, a non-empty
     * result and drmidResult "S00001", the result string is parsed.
     */
    override val resultCode: Int get() {
        return if (replaceResultCode > 0) {
            replaceResultCode
        } else if (result.isEmpty()) {
            2
        } else if (retrievedData?.drmidBridge?.drmidResult != null &&
                retrievedData?.drmidBridge?.drmidResult?.isNotEmpty() == true &&
                retrievedData?.drmidBridge?.drmidResult != "S00001") {
            289
        } else {
            ResultCodeRepositoryImpl.parseResultCodeFromCoreApi(result)
        }
    }

    /**
     * Returns null when retrievedData, drmidBridge or drmidResult is missing.
     */
    fun getDrmidResult(): String? {
        return retrievedData?.drmidBridge?.drmidResult
    }

    /**
     * Returns "" when any link in the chain is null, so callers never get null.
     */
    fun getMbbs(): String {
        return retrievedData?.drmidBridge?.drmidReleaseTerminalMbbs ?: ""
    }
}
