/*
 * Models the cart-info reply: besides the fields inherited from CoreApiResponse, it carries an
 * optional retrievedData with two integer counts and a product list whose entries hold only a
 * nullable aid string.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetCartInfoResponse : CoreApiResponse() {

    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    data class RetrievedData(
        @Json(name = "allDataNum")
        val allDataNum: Int,
        @Json(name = "dataNum")
        val dataNum: Int,
        @Json(name = "productList")
        val productList: List<ProductList>?
    )

    data class ProductList(
        @Json(name = "aid")
        val aid: String?
    )
}
