package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * レスポンスボディ クラス (非表示作品List取得 API)
 */
@JsonClass(generateAdapter = true)
class GetHiddenBookResponse : CoreApiResponse() {

    /**
     * 取得データ オブジェクト
     */
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    /**
     * 取得データ データクラス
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
         * プロダクトリスト データクラス
         */
        data class ProductList(
            @Json(name = "aid")
            val aid: String?,
            @Json(name = "registDate")
            val registDate: String?
        )
    }
}
