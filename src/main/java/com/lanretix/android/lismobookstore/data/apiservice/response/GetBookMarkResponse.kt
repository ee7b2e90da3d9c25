/*
 * Holds the bookmark list response. The shared fields come from CoreApiResponse, and retrievedData
 * carries the total count, the returned count and, as strings, each bookmark's name, position and
 * timestamps.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetBookMarkResponse : CoreApiResponse() {
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    data class RetrievedData(
        // 全件数
        @Json(name = "allDataNum") val allDataNum: Int,
        // 返却件数
        @Json(name = "dataNum") val dataNum: Int,

        @Json(name = "bookmark") val bookmark: List<Bookmark>?
    ) {
        data class Bookmark(
            // しおり名
            @Json(name = "bookmarkName") val bookmarkName: String?,
            // しおりポジション
            @Json(name = "bookmarkPos") val bookmarkPos: String?,
            // ユーザ更新日時
            @Json(name = "userUpdateDatetime") val userUpdateDatetime: String?,
            // 更新日時
            @Json(name = "updateDatetime") val updateDatetime: String?,
        )
    }

    /**
     * Null when retrievedData is missing; otherwise the full count allDataNum, not the number of
     * bookmarks returned in this response.
     */
    val totalCount get() = retrievedData?.allDataNum
}
