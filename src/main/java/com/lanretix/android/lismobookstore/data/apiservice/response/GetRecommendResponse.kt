/*
 * Moshi response model for a recommendation call: a top-level `result` string plus an optional
 * `dt` wrapper holding a list of `Store` entries. Flags, prices and dates all stay as raw strings,
 * and `Store.isUnlimited` reads two of those flags against `IS_PROMOTION_ON` to decide whether an
 * entry counts as unlimited for the given membership.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi codegen builds the adapter for this class at compile time, so no reflection adapter is
 * needed.
 */
@JsonClass(generateAdapter = true)
class GetRecommendResponse {
    /**
     * Stays null when the JSON has no `dt` key.
     */
    @Json(name = "dt")
    var dt: Dt? = null

    /**
     * Keeps the empty-string default when the key is absent, but an explicit JSON null here makes
     * the generated adapter throw, since the type is non-null.
     */
    @Json(name = "result")
    var result: String = ""

    data class Dt(
        @Json(name = "store") var store: List<Store>? = null,
    )

    /**
     * Every field is nullable, so a missing key becomes null and no value is parsed into numbers
     * or dates.
     */
    data class Store(
        @Json(name = "itemId") var itemId: String? = null,
        @Json(name = "itemId_CID") var itemIdCid: String? = null,
        @Json(name = "title") var title: String? = null,
        @Json(name = "yomihoudai_flg") var yomihoudaiFlg: String? = null,
        @Json(name = "is_promotion") var isPromotion: String? = null,
        @Json(name = "is_new") var isNew: String? = null,
        @Json(name = "is_completed") var isCompleted: String? = null,
        @Json(name = "img_url") var imgUrl: String? = null,
        @Json(name = "urlLink") var urlLink: String? = null,
        @Json(name = "price_min") var priceMin: String? = null,
        @Json(name = "price_max") var priceMax: String? = null,
        @Json(name = "promotion_price_down") var promotionPriceDown: String? = null,
        @Json(name = "yomihoudai_mag_flg") var yomihoudaiMagFlg: String? = null,
        @Json(name = "all_yomihoudai_flg") var allYomihoudaiFlg: String? = null,
        @Json(name = "contents_name") var contentsName: String? = null,
        @Json(name = "author_name") var authorName: String? = null,
        @Json(name = "publisher") var publisher: String? = null,
        @Json(name = "publish_start_dt") var publishStartDt: String? = null,
        @Json(name = "publish_end_dt") var publishEndDt: String? = null,
        @Json(name = "description_short") var descriptionShort: String? = null,
        @Json(name = "categorys") var categorys: List<String>? = null,
        @Json(name = "price") var price: String? = null,
        @Json(name = "promotionPrice") var promotionPrice: String? = null,
        @Json(name = "priceStartDt") var priceStartDt: String? = null,
        @Json(name = "priceEndDt") var priceEndDt: String? = null,
        @Json(name = "futurePrice") var futurePrice: String? = null,
        @Json(name = "promotionEndDt") var promotionEndDt: String? = null,
        @Json(name = "promotionStartDt") var promotionStartDt: String? = null,
        @Json(name = "category_names") var categoryNames: List<String>? = null,
        @Json(name = "class_tag_categorys") var classTagCategories: List<Int>? = null,
        @Json(name = "class_tag_categorys_name") var classTagCategoriesName: List<String>? = null,
        @Json(name = "class_tag_ids") var classTagIds: List<String>? = null,
        @Json(name = "class_tag_ids_name") var classTagIdsName: List<String>? = null,
        @Json(name = "spass_flg") var spassFlg: String? = null,
        @Json(name = "prohibit_double_price_display_flg") var prohibitDoublePriceDisplayFlg: String? = null
    ) {
        // isEnvUnlimitedMember: 読み放題会員
        // isMagazineUnlimitedMember: マガ読み放題会員
        fun isUnlimited(isEnvUnlimitedMember: Boolean, isMagazineUnlimitedMember: Boolean): Boolean {
            // The branches run in order, so a member with both statuses takes the first branch.
            // For example, yomihoudaiFlg "0" and yomihoudaiMagFlg "1" gives true for either member
            // type, while "1" and "0" gives true only for the first. Null flags compare as false.
            return when {
                isEnvUnlimitedMember -> IS_PROMOTION_ON == yomihoudaiFlg
                        || IS_PROMOTION_ON == yomihoudaiMagFlg
                isMagazineUnlimitedMember -> IS_PROMOTION_ON == yomihoudaiMagFlg
                else -> false
            }
        }
    }

    companion object {
        /**
         * The string value both flags must equal to count as on.
         */
        const val IS_PROMOTION_ON = "1"
        const val TARGET_FLG = "1"
    }
}
