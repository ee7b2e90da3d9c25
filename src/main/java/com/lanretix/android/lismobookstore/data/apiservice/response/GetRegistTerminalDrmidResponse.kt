/*
 * Holds the reply to a terminal registration call and flattens the nested retrievedData and
 * drmidBridge objects into read-only shortcuts. Each shortcut yields null when any link in the
 * chain is missing, except mbbs, which yields an empty string. resultCode overrides the base class
 * and turns these fields into a single numeric code.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetRegistTerminalDrmidResponse: CoreApiResponse() {

    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    val registTerminalCode: String?
        get() = retrievedData?.registTerminalCode

    val drmidResult: String?
        get() = retrievedData?.drmidBridge?.drmidResult

    /**
     * Returns an empty string instead of null when retrievedData, drmidBridge or the field itself
     * is null.
     */
    val mbbs: String
        get() = retrievedData
            ?.drmidBridge
            ?.drmidRegistTerminalMbbs ?: ""

    /**
     * The branches are tried in order: a positive replaceResultCode wins outright, then an empty
     * result gives 2, then any non-empty drmidResult other than S00001 gives 289, and only after
     * that is result parsed. For example, replaceResultCode 0, a non-empty result and drmidResult
     * "E1" yield 289, while a null or empty drmidResult falls through to parsing.
     */
    override val resultCode: Int get() {
        return when {
            replaceResultCode > 0 -> {
                replaceResultCode
            }
            result.isEmpty() -> {
                2
            }
            retrievedData
                    ?.drmidBridge
                    ?.drmidResult?.isNotEmpty() == true &&
                    retrievedData?.drmidBridge?.drmidResult != "S00001" -> {
                289
            }
            else -> ResultCodeRepositoryImpl.parseResultCodeFromCoreApi(result)
        }
    }

    /**
     * registTerminalCode is declared non-null here, unlike drmidBridge and every DrmidBridge
     * field, which may all be null.
     */
    data class RetrievedData(
            @Json(name = "registTerminalCode") val registTerminalCode: String,
            @Json(name = "drmidBridge") val drmidBridge: DrmidBridge?) {
        data class DrmidBridge(
                @Json(name = "drmidResult") val drmidResult: String?,
                @Json(name = "drmidSvcuid") val drmidSvcuid: String?,
                @Json(name = "drmidMbbsFileLine") val drmidMbbsFileLine: Int?,
                @Json(name = "drmidRegistTerminalMbbs") val drmidRegistTerminalMbbs: String? )
    }

    companion object {
        const val REGIST_TERMINAL_CODE_UNREGISTED = "10"
        const val REGIST_TERMINAL_CODE_REGISTED = "00"
        const val REGIST_TERMINAL_CODE_UNREGISTED_UNAVAILABLE = "11"
    }
}
