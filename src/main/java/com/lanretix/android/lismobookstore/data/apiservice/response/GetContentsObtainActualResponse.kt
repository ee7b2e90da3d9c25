/*
 * Models the contents-obtain API response and answers, for one AID, whether it appears and whether
 * it should show as owned. retrievedData is filled when the response is parsed. Both checks scan
 * contentsInfo for the first entry whose aid matches, so later duplicates are never consulted. A
 * null retrievedData or contentsInfo makes each check return false.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetContentsObtainActualResponse : CoreApiResponse() {

    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    /**
     * 引数に与えられたAIDがレスポンスに含まれているか判定する。
     * @param aid 取得したいaid
     * @return 該当するaidがレスポンスに含まれている場合にはtrue、含まれていない場合にはfalseを返す
     */
    fun hasAid(aid: String): Boolean {
        return retrievedData?.contentsInfo?.firstOrNull { it.aid == aid } != null
    }

    /**
     * 引数に与えられたAIDが「購入済み」または「アンリミテッド」の表示対象コンテンツか判定する。
     * @param aid 取得したいaid
     * @return 該当するaidが「購入済み」または「アンリミテッド」コンテンツとして、非表示フラグ「表示」でレスポンスに含まれている場合にはtrue、それ以外の場合にはfalseを返す
     */
    fun isPurchasedOrUnlimitedFound(aid: String?): Boolean {
        // A null or empty AID returns false before any search is made.
        if (aid.isNullOrEmpty()) return false

        val contentsInfo = retrievedData?.contentsInfo?.firstOrNull { it.aid == aid } ?: return false
        // Any one of the three flags is enough, but the entry must also be shown: flags "0", "0",
        // "1" with hiddenFlag 0 give true, while the same flags with hiddenFlag 1 or null give
        // false.
        return (contentsInfo.purchasedFoundFlag == PURCHASED
                || contentsInfo.unlimitedFoundFlag == UNLIMITED_FOUND
                || contentsInfo.magazineUnlimitedFoundFlag == UNLIMITED_FOUND)
                && contentsInfo.hiddenFlag == HIDDEN_FLAG_SHOW
    }

    data class RetrievedData(
        @Json(name = "dataNum") val dataNum: Int,
        @Json(name = "contentsInfo") val contentsInfo: List<ContentsInfo>
    ) {
        data class ContentsInfo(
            @Json(name = "aid") val aid: String,
            @Json(name = "purchasedFoundFlag") val purchasedFoundFlag: String,
            @Json(name = "purchasedDatetime") val purchasedDatetime: String?,
            @Json(name = "unlimitedFoundFlag") val unlimitedFoundFlag: String,
            @Json(name = "magazineUnlimitedFoundFlag") val magazineUnlimitedFoundFlag: String,
            @Json(name = "hiddenFlag") val hiddenFlag: Int? = HIDDEN_FLAG_SHOW
        )
    }

    companion object {
        /**
         * 非表示フラグ "表示"
         */
        const val HIDDEN_FLAG_SHOW = 0
        /**
         * 非表示フラグ "非表示"
         */
        const val HIDDEN_FLAG_HIDDEN = 1

        /**
         * 購入フラグ「購入済」
         */
        const val PURCHASED = "1"

        /**
         * アンリミテッドフラグ「あり」
         */
        const val UNLIMITED_FOUND = "1"
    }
}
