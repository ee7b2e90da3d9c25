/*
 * Models the JSON body for an unlimited-result lookup: a nullable retrievedData block holds total
 * and per-page counts plus a list of aid and result-datetime entries, added to the fields
 * inherited from CoreApiResponse.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetUnlimitedResultResponse : CoreApiResponse() {

    /**
     * - 概要：retrievedData の全件数（allDataNum）を返す。retrievedData が無い場合は null。
     */
    fun getTotalCount(): Int? {
        return retrievedData?.allDataNum
    }

    data class RetrievedData(
        @Json(name = "allDataNum") val allDataNum: Int,
        @Json(name = "dataNum") val dataNum: Int,
        @Json(name = "unlimitedResult") val unlimitedResult: List<UnlimitedResult>?
    ) {

        data class UnlimitedResult(
            @Json(name = "aid") val aid: String?,
            @Json(name = "resultDatetime") val resultDatetime: String?
        )
    }

    /**
     * Stays null when the key is absent or null in the JSON, and getTotalCount then returns null.
     */
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null
}
