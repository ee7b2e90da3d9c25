/*
 * Models the core-token API response. coreToken and birthday read from retrievedData and give an
 * empty string when retrievedData or the field is null, so callers never see null but cannot tell
 * a missing value from an empty one.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * コアトークン取得APIレスポンス
 */
@JsonClass(generateAdapter = true)
class GetCoreTokenResponse : CoreApiResponse() {
    /**
     * 処理成功時retrieveデータ
     */
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    data class RetrievedData(
        @Json(name = "coreToken")
        val coreToken: String?,

        @Json(name = "userId")
        val userId: Long?,

        @Json(name = "birthday")
        val birthday: String?,

        @Json(name = "age")
        val age: Int?
    )

    /**
     * コアトークンを取得する。
     */
    val coreToken: String
        get() = retrievedData?.coreToken ?: ""

    /**
     * ユーザ生年月日を取得する。
     */
    val birthday: String
        get() = retrievedData?.birthday ?: ""
}
