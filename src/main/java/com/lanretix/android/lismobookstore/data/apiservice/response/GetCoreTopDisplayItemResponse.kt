/*
 * Holds a product API response whose "topDisplayItemInfo" array is read into displayItemInfoList,
 * and derives resultCode from the inherited result.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json

class GetCoreTopDisplayItemResponse : ProductApiResponse() {

    @Json(name = "topDisplayItemInfo")
    var displayItemInfoList: List<String>? = null
    var rawData: String? = null
    override val resultCode: Int
        get() {
            // A null or empty result gives code 2. Otherwise the text is parsed by
            // ResultCodeRepositoryImpl.
            return if (result.isNullOrEmpty()) {
                2
            } else {
                ResultCodeRepositoryImpl.parseResultCodeFromProductApi(
                    result
                )
            }
        }

}
