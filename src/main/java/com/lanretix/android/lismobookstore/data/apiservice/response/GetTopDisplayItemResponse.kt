/*
 * Holds the top-display item list response, keeping raw JSON text and a list of strings beside the
 * inherited result, and derives resultCode from result.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * トップ表示商品一覧
 **/
@JsonClass(generateAdapter = true)
class GetTopDisplayItemResponse : com.lanretix.android.lismobookstore.data.apiservice.response.ProductApiResponse() {

    /**
     * 返り値JSON
     */
    var mRawData: String? = null

    /**
     * 商品一覧情報
     */
    @Json(name = "topDisplayItemInfo")
    var mDisplayItemInfoList: List<String>? = null

    /**
     * A null or empty result yields 2 without parsing; otherwise the string is handed to
     * ResultCodeRepositoryImpl.
     */
    override val resultCode: Int get() {
        val resultKey = result
        return if (resultKey.isNullOrEmpty()) {
            2
        } else ResultCodeRepositoryImpl.parseResultCodeFromProductApi(resultKey)
    }
}
