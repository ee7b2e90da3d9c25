/*
 * Describes the timeline response body that Moshi maps from JSON: a nullable retrievedData block
 * holding two counts and a nullable list of per-product timeline events, on top of the fields
 * inherited from CoreApiResponse. GetTimelineResponseJsonAdapter fills it in.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * タイムライン情報取得
 */
@JsonClass(generateAdapter = true)
class GetTimelineResponse: CoreApiResponse() {
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    /**
     * Both counts are non-null Ints, while productList may be null as well as empty.
     */
    data class RetrievedData(
        @Json(name = "allDataNum")
        val allDataNum: Int,

        @Json(name = "dataNum")
        val dataNum: Int,

        @Json(name = "productList")
        val productList: List<ProductList>?
    ) {
        /**
         * Every field is nullable with a null default.
         */
        data class ProductList(
            @Json(name = "aid")
            val aid: String? = null,

            @Json(name = "eventDateTime")
            val eventDateTime: String? = null,

            @Json(name = "eventType")
            val eventType: String? = null,

            @Json(name = "collectionId")
            val collectionId: String? = null,

            @Json(name = "readHistoryClass")
            val readHistoryClass: Int? = null,

            @Json(name = "readStatus")
            val readStatus: String? = null,

            @Json(name = "readRate")
            val readRate: Int? = null,

            @Json(name = "readPosition")
            val readPosition: Int? = null,

            @Json(name = "totalPageNum")
            val totalPageNum: Int? = null,
        )
    }
}
