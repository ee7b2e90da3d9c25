/*
 * Models the subscription-service response: retrievedData carries a count and a list of per-store
 * service entries. Each entry can report whether it is a trial, and whether it is a trial of one
 * of two subscription service IDs.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.constant.ServiceId

@JsonClass(generateAdapter = true)
class GetUserSubscriptionServiceResponse : CoreApiResponse() {
    companion object {
        /**
         * The trialFlg value that marks an entry as a trial; any other value, or null, does not.
         */
        const val TRIAL = 1
    }

    /**
     * 取得データ
     */
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    /**
     * 取得データ
     * @param dataNum ストア種類分データ
     * @param storeServiceInfo ストア毎サービス情報
     */
    data class RetrievedData(
        @Json(name = "dataNum") val dataNum: Int,
        @Json(name = "storeServiceInfo") val storeServiceInfo: List<StoreServiceInfo>?
    ) {

        /**
         * ストア毎サービス情報
         */
        data class StoreServiceInfo(
            /**
             * ストア固有ID＿ストアカテゴリ＿サービスカテゴリ
             */
            @Json(name = "storeServiceid") val storeServiceid: String?,

            /**
             * トライアル
             */
            @Json(name = "trialFlg") val trialFlg: Int?,
        ) {
            /**
             * Checks only the flag, whatever service the entry belongs to.
             */
            fun isTrial(): Boolean = trialFlg == TRIAL

            fun isValidTrialServiceInfo(): Boolean {
                // Takes the third underscore-separated segment of storeServiceid, so store_cat_X
                // gives X; a null id, or one with fewer than three segments, yields null instead
                // of throwing.
                val currentServiceCode =
                    storeServiceid?.split("_")
                        ?.getOrNull(2)

                return (currentServiceCode == ServiceId.SERVICE_ID_SUBSCRIPTION.value
                        || currentServiceCode == ServiceId.SERVICE_ID_MAGAZINE_SUBSCRIPTION.value) && trialFlg == TRIAL
            }
        }
    }
}
