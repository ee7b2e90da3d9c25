package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * レスポンスボディ クラス (フォローコレクションList取得 API)
 */
@JsonClass(generateAdapter = true)
class GetFollowCollectionResponse : CoreApiResponse() {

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
        @Json(name = "collectionList")
        val collectionList: List<CollectionList>?
    ) {
        /**
         * コレクションリスト データクラス
         */
        data class CollectionList(
            @Json(name = "collectionId")
            val collectionId: String?,
            @Json(name = "status")
            val status: String?
        )
    }
}
