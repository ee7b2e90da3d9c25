/*
 * Models the same-author product API reply as a nullable list of items whose fields, including
 * flags and genre ids, all arrive as nullable strings. It reuses the ProductApiResponse fields and
 * replaces resultCode. A null or empty result gives 2, and any other value goes through
 * ResultCodeRepositoryImpl.parseResultCodeFromProductApi.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetSameAuthorResponse : ProductApiResponse() {

    @Json(name = "sameAuthorItems")
    var sameAuthorItems: List<SameAuthorItems>? = null

    // An empty result is reported as code 2
    override val resultCode: Int
        get() = if (result.isNullOrEmpty().not()) ResultCodeRepositoryImpl.parseResultCodeFromProductApi(result)
        else 2

    /**
     * Every field defaults to null, so an item can be built with no arguments and any key the
     * server omits just stays null.
     */
    data class SameAuthorItems(
            @Json(name = "itemId")
            var itemId: String? = null,

            @Json(name = "title")
            var title: String? = null,

            @Json(name = "yomihoudai_flg")
            var yomihoudaiFlg: String? = null,

            @Json(name = "is_promotion")
            var isPromotion: String? = null,

            @Json(name = "is_new")
            var isNew: String? = null,

            @Json(name = "is_completed")
            var isCompleted: String? = null,

            @Json(name = "img_url")
            var imgUrl: String? = null,

            @Json(name = "is_free")
            var isFree: String? = null,

            @Json(name = "is_all_free")
            var isAllFree: String? = null,

            @Json(name = "promotion_price_down")
            var promotionPriceDown: String? = null,

            @Json(name = "yomihoudai_mag_flg")
            var yomihoudaiMagFlg: String? = null,

            @Json(name = "all_yomihoudai_flg")
            var allYomihoudaiFlg: String? = null,

            @Json(name = "genre_ids")
            var genreIds: String? = null
    )
}
