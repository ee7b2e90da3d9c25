/*
 * Models a ranking response holding a list of RankingInfo entries keyed by categoryId and aid, and
 * derives resultCode from the result string.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetRankingResponse : ProductApiResponse() {

    @Json(name = "rankingInfo")
    var rankingInfo: List<RankingInfo>? = null

    /**
     * A null or empty result gives 2 without calling the parser; any other text goes to
     * parseResultCodeFromProductApi.
     */
    override val resultCode: Int get() = if (result.isNullOrEmpty()) {
        2
    } else {
        ResultCodeRepositoryImpl.parseResultCodeFromProductApi(result)
    }

    data class RankingInfo(
        @Json(name = "categoryId")
        val categoryId: Int,
        @Json(name = "aid")
        val aid: String,
        @Json(name = "ranking")
        val ranking: Int?,
        @Json(name = "itemInfo")
        val itemInfo: ProductItemInfo?
    )
}
