/*
 * Holds a parsed purchase history response. retrievedData carries two counts and an optional list
 * of entries whose fields are all nullable.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetPurchasedHistoryResponse : CoreApiResponse() {

    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    data class RetrievedData(
        @Json(name = "allDataNum")
        val allDataNum: Int,
        @Json(name = "dataNum")
        val dataNum: Int,
        @Json(name = "purchasedHistory")
        val purchasedHistory: List<PurchasedHistory>?
    ) {
        data class PurchasedHistory(
            @Json(name = "aid")
            val aid: String?,
            @Json(name = "purchasedClass")
            val purchasedClass: String?,
            @Json(name = "purchasedPrice")
            val purchasedPrice: Int?,
            @Json(name = "purchasedDatetime")
            val purchasedDatetime: String?
        )
    }

    /**
     * Null when retrievedData is absent; otherwise it returns allDataNum unchanged, for example
     * 120 even when dataNum is 20.
     */
    val totalCount: Int?
        get() = retrievedData?.allDataNum
}
