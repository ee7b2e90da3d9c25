/*
 * Holds a sale-list API reply: an optional block with two counts and a nullable list of product
 * entries, each carrying only a nullable aid.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetSaleListResponse : CoreApiResponse() {

    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    /**
     * Both counts are non-null, so a reply that lacks either one fails to parse.
     */
    data class RetrievedData (
        @Json(name = "allDataNum")
        val allDataNum: Int,
        @Json(name = "dataNum")
        val dataNum: Int,
        @Json(name = "productList")
        val productList: List<ProductList>?
    ) {
        data class ProductList (
            @Json(name = "aid")
            val aid: String?
        )
    }
}
