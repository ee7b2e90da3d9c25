/*
 * Models the new publication list response: the inherited CoreApiResponse fields plus optional
 * RetrievedData listing products by aid and notificationDate.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetNewPublicationListResponse : CoreApiResponse() {
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    /**
     * allDataNum and dataNum must be present as non-null Ints for parsing to succeed; productList
     * and its entries' fields may be null.
     */
    data class RetrievedData(
        @Json(name = "allDataNum")
        val allDataNum: Int,
        @Json(name = "dataNum")
        val dataNum: Int,
        @Json(name = "productList")
        val productList: List<ProductList>?
    ) {
        data class ProductList(
            @Json(name = "aid")
            val aid: String?,
            @Json(name = "notificationDate")
            val notificationDate: String?
        )
    }
}
