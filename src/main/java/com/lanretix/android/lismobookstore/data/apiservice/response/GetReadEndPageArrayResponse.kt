package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 最終読書ページ情報を配列で返すAPIのレスポンス
 **/
@JsonClass(generateAdapter = true)
class GetReadEndPageArrayResponse : CoreApiResponse() {
    /** 取得データの一覧 */
    @Json(name = "retrievedData")
    var retrievedData: List<GetReadEndPageResponse.RetrievedData>? = null
}
