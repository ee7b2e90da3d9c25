/*
 * Declares a response model whose optional retrievedData holds two counts and a nullable list of
 * products identified by aid; @JsonClass has Moshi generate its adapter.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetPurchaseUnlimitedHistoryResponse : CoreApiResponse() {

    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    /**
     * allDataNum and dataNum are non-null Int values without defaults, so the generated adapter
     * rejects JSON that lacks either one.
     */
    data class RetrievedData(
            @Json(name = "allDataNum")
            val allDataNum: Int,
            @Json(name = "dataNum")
            val dataNum: Int,
            @Json(name = "productList")
            val productList: List<ProductList>?,
    ) {
        data class ProductList(
                @Json(name = "aid")
                val aid: String?,
        )
    }
}
