/*
 * Holds the parsed JSON body of a search request: a status, a time, a total hit count and a list
 * of Hits, each describing one title. Moshi matches each @Json name to a JSON key. Every property
 * is a nullable var that defaults to null, so a key missing from the body leaves its property
 * null. Each Hits entry has two Detail objects, under download and under streaming, and both use
 * the same shape.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true has Moshi's code generator build this class's adapter at compile time
 * instead of using reflection at runtime.
 */
@JsonClass(generateAdapter = true)
data class GetSearchResponse(

    @Json(name = "status")
    var status: Int? = null,

    @Json(name = "time")
    var time: Int? = null,

    @Json(name = "total_hits")
    var totalHits: Int? = null,

    @Json(name = "hits")
    var hits: List<Hits>? = null

) {
    companion object {
        // yomihoudai -> 読み放題
        // yomihoudai_only -> 読み放題のみ
        const val SOME_UNLIMITED_VALUE_TEXT = "yomihoudai"
        /**
         * The two values differ only by the _only suffix. A check must compare whole strings,
         * because a prefix or contains test on the shorter value would also match this one.
         */
        const val UNLIMITED_VALUE_TEXT = "yomihoudai_only"
    }

    /**
     * One search result. Most flags here are Ints, but magazinePlanFlag is a Boolean, so each key
     * must arrive as the JSON type its property expects. smartpassFlgInfo accepts list elements of
     * any JSON type.
     */
    data class Hits(
        @Json(name = "adult_flg")
        var adultFlg: Int? = null,

        @Json(name = "thumbnail_adult_flag")
        var thumbnailAdultFlag: Int? = null,

        @Json(name = "author")
        var author: String? = null,

        @Json(name = "author_kana")
        var authorKana: String? = null,

        @Json(name = "category_ids")
        var categoryIds: List<String>? = null,

        @Json(name = "assort_tag")
        var assortTag: String? = null,

        @Json(name = "contents")
        var contents: String? = null,

        @Json(name = "contents_kana")
        var contentsKana: String? = null,

        @Json(name = "delivery_type")
        var deliveryType: List<String>? = null,

        @Json(name = "description")
        var description: String? = null,

        @Json(name = "download")
        var download: Detail? = null,

        @Json(name = "id")
        var id: String? = null,

        @Json(name = "img_url")
        var imgUrl: String? = null,

        @Json(name = "is_completed")
        var isCompleted: Int? = null,

        @Json(name = "label")
        var label: String? = null,

        @Json(name = "magazine")
        var magazine: String? = null,

        @Json(name = "publish_start_dt")
        var publishStartDt: String? = null,

        @Json(name = "publisher")
        var publisher: String? = null,

        @Json(name = "series")
        var series: String? = null,

        @Json(name = "streaming")
        var streaming: Detail? = null,

        @Json(name = "title")
        var title: String? = null,

        @Json(name = "title_kana")
        var titleKana: String? = null,

        @Json(name = "unlimited_only")
        var unlimitedOnly: Int? = null,

        @Json(name = "url")
        var url: String? = null,

        @Json(name = "aid")
        var aid: String? = null,

        @Json(name = "aid_count")
        var aidCount: Int? = null,

        @Json(name = "smartpass_privilege_flg")
        var smartpassPrivilegeFlg: Int? = null,

        @Json(name = "smartpass_flg_info")
        var smartpassFlgInfo: List<Any?>? = null,

        @Json(name = "promotion_from")
        var promotionFrom: String? = null,

        @Json(name = "promotion_to")
        var promotionTo: String? = null,

        @Json(name = "promotion_price")
        var promotionPrice: Int? = null,

        @Json(name = "normal_price")
        var normalPrice: Int? = null,

        @Json(name = "magazine_plan_flag")
        var magazinePlanFlag: Boolean? = null,
    )

    /**
     * Holds pricing and dates for one delivery channel. Unlike the Int prices in Hits, every value
     * here, including priceMin and priceMax, is a String, so it must be parsed before any
     * arithmetic.
     */
    data class Detail(

        @Json(name = "is_promotion")
        var isPromotion: String? = null,

        @Json(name = "new_flg")
        var newFlg: String? = null,

        @Json(name = "price_max")
        var priceMax: String? = null,

        @Json(name = "price_min")
        var priceMin: String? = null,

        @Json(name = "publish_end_dt")
        var publishEndDt: String? = null,

        @Json(name = "publish_start_dt")
        var publishStartDt: String? = null,

        @Json(name = "sample")
        var sample: String? = null,

        @Json(name = "yomihoudai_end_dt")
        var yomihoudaiEndDt: String? = null,

        @Json(name = "yomihoudai_flg")
        var yomihoudaiFlg: String? = null,

        @Json(name = "yomihoudai_start_dt")
        var yomihoudaiStartDt: String? = null,

        @Json(name = "st")
        var st: List<String>? = null,
    )
}
