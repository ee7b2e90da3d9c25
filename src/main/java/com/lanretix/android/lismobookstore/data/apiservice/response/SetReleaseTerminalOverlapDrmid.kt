/*
 * Models a core API response for a terminal release call and turns it into an integer result code.
 * The resultCode getter checks the parsed fields in a fixed order. isReleaseSuccess then builds on
 * that code together with the first terminal entry's releaseResult.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SetReleaseTerminalOverlapDrmid : CoreApiResponse() {
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    data class RetrievedData(
        @Json(name = "coreProcessingData")
        val coreProcessingData: CoreProcessingData?
    ){
        data class CoreProcessingData(
            @Json(name = "findCdevidFlag")
            val findCdevidFlag: String?,
            @Json(name = "drmidResult")
            val drmidResult: String?,
            @Json(name = "drmidSvcuid")
            val drmidSvcuid: String?,
            @Json(name = "dataNum")
            val dataNum: Int?,
            @Json(name = "releaseTerminalList")
            val releaseTerminalList: List<ReleaseTerminalList>?
        ){
            data class ReleaseTerminalList(
                @Json(name = "terminalType")
                var terminalType: String?,
                @Json(name = "cdevid")
                var cdevid: String?,
                @Json(name = "releaseResult")
                var releaseResult: String?
            )
        }
    }

    /**
     * Returns true when resultCode is 0 and the first releaseTerminalList entry has releaseResult
     * "0" or "1", or when resultCode is 262. For example, code 0 with an empty or null list gives
     * false.
     */
    fun isReleaseSuccess() : Boolean{
        // Reads the getter once, so every check below sees the same value.
        val resultCode = resultCode
        if (resultCode == 0){
            if (retrievedData?.coreProcessingData?.releaseTerminalList.isNullOrEmpty()){
                return false
            }
            val releaseResult = retrievedData?.coreProcessingData?.releaseTerminalList?.get(0)?.releaseResult
            if (releaseResult != "0" && releaseResult != "1"){
                return false
            }
            return true
        }
        return resultCode == 262
    }

    /**
     * Checks run in order and the first match wins. The order is a positive replaceResultCode,
     * then an empty result (2), then a drmidResult other than "S00001" (289), then the first
     * terminal's releaseResult, then findCdevidFlag "0" (277). Only when none of these match is
     * the code parsed from result.
     */
    override val resultCode: Int get() {
        if (replaceResultCode > 0) {
            return this.replaceResultCode
        }
        if (result.isEmpty()) {
            return 2
        }
        // A null or empty drmidResult skips this check rather than counting as a mismatch.
        if (!retrievedData?.coreProcessingData?.drmidResult.isNullOrEmpty()) {
            if (
                retrievedData?.coreProcessingData?.drmidResult != "S00001"){
                return 289
            }
        }
        if (!retrievedData?.coreProcessingData?.releaseTerminalList.isNullOrEmpty()) {
            // The non-empty check above is what keeps these non-null assertions from throwing.
            // Only the first entry is inspected: "2" gives 275 and "4" gives 276. So when the code
            // is 0, isReleaseSuccess never sees those two values.
            if (retrievedData?.coreProcessingData?.releaseTerminalList!![0].releaseResult == "2"
                || retrievedData?.coreProcessingData?.releaseTerminalList!![0].releaseResult == "4"
            ) {
                return  if (retrievedData?.coreProcessingData?.releaseTerminalList!![0].releaseResult == "2") {
                    275
                }else{
                    276
                }
            }
        }
        if (retrievedData?.coreProcessingData?.findCdevidFlag == "0") {
            return 277
        }
        return ResultCodeRepositoryImpl.parseResultCodeFromCoreApi(result)
    }
}
