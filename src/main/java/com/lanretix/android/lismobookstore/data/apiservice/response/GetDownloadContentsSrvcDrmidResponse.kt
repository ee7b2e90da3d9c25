/*
 * Moshi-bound response for a download request that carries a downloadStatus and a nested
 * drmidBridge block. The getters reach into that block null-safely, so any missing level yields
 * null. isDownloadOk and resultCode both judge the same fields: downloadStatus and drmidResult.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetDownloadContentsSrvcDrmidResponse : CoreApiResponse() {
    val drmidResult: String?
        get() = retrievedData?.drmidBridge?.drmidResult

    val mbbs: String?
        get() = retrievedData?.drmidBridge?.drmidDownloadContentsSrvcMbbs

    companion object {
        const val DOWNLOAD_STATUS_OK: String = "0"
        const val DOWNLOAD_STATUS_NG: String = "1"
    }

    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    data class RetrievedData(
        @Json(name = "downloadStatus") val downloadStatus: String,
        @Json(name = "drmidBridge") val drmidBridge: DrmidBridge?
    ) {
        data class DrmidBridge(
            @Json(name = "drmidResult") val drmidResult: String?,
            @Json(name = "drmidSvcuid") val drmidSvcuid: String?,
            @Json(name = "drmidMbbsFileLine") val drmidMbbsFileLine: Int?,
            @Json(name = "drmidDownloadContentsSrvcMbbs") val drmidDownloadContentsSrvcMbbs: String?
        )
    }

    /**
     * True only if downloadStatus is "0", drmidResult is "S00001" and the mbbs text is non-empty.
     * A missing retrievedData or drmidBridge makes this false.
     */
    fun isDownloadOk(): Boolean {
        return (retrievedData?.downloadStatus == DOWNLOAD_STATUS_OK
                && retrievedData?.drmidBridge?.drmidResult == "S00001"
                && !retrievedData?.drmidBridge?.drmidDownloadContentsSrvcMbbs.isNullOrEmpty())
    }

    override val resultCode: Int
        get() = if (replaceResultCode > 0) replaceResultCode else {
            if (result.isEmpty()) {
                2
            } else {
                val drmidResult = retrievedData?.drmidBridge?.drmidResult
                // Uses the non-short-circuit `or`, so both tests run. A null or empty drmidResult
                // is treated the same as "S00001".
                if (drmidResult.isNullOrEmpty() or (drmidResult == "S00001")) {
                    if (retrievedData?.downloadStatus == DOWNLOAD_STATUS_NG) {
                        272
                    } else {
                        ResultCodeRepositoryImpl.parseResultCodeFromCoreApi(result)
                    }
                } else {
                    289
                }
            }
        }
}
