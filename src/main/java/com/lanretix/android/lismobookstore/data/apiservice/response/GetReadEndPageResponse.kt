/*
 * Holds the read-end-page API response, whose single entry is a RetrievedData object with the
 * position, progress and timestamps of the last reading. Each getter reaches into retrievedData
 * and yields null when it is null, so callers need no separate check. Only userUpdateDateTime
 * converts the raw text, turning it into a Date.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 以下APIのレスポンス
 *
 * 「最終読書ページ 取得API」
 **/
@JsonClass(generateAdapter = true)
class GetReadEndPageResponse : CoreApiResponse() {

    /** 取得データの詳細 */
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    /** 最後に読んだページ詳細 */
    data class RetrievedData (
        @Json(name = "aid") val aid: String?,
        /** 最終読書ページ */
        @Json(name = "playEndPos") val playEndPos: String?,
        /** データ更新日時(ユーザー操作時) */
        @Json(name = "userUpdateDatetime") val userUpdateDatetime: String?,
        /**
         * データ更新日時(WebサイトAPI)
         */
        @Json(name = "updateDatetime") val updateDatetime: String?,
        /**
         * 読了度(%)
         */
        @Json(name = "readRate") val readRate: Int?,
        /**
         * 再生・読了ステータス
         */
        @Json(name = "readStatus") val readStatus: String?,
        /**
         * 現在読んでいるページ
         */
        @Json(name = "readPosition") val readPosition: Int?,
        /**
         * 全ページ数
         */
        @Json(name = "totalPageNum") val totalPageNum: Int?
    )

    val aId: String?
        get() {
            return retrievedData?.aid
        }

    val playEndPos: String?
        get(){
            return retrievedData?.playEndPos
        }

    val userUpdateDateTime: Date?
        @Throws(ParseException::class)
        get(){
            // Returns null when either the object or the timestamp is missing, and parses only
            // when text is present.
            val userUpdateDatetime = retrievedData?.userUpdateDatetime
            if (userUpdateDatetime != null) {
                // A new formatter is built on each read, so no formatter state carries between
                // calls. No time zone is set, so parsing uses the default one. Text that does not
                // begin with the year-month-day hours:minutes:seconds pattern throws
                // ParseException.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)
                return simpleDateFormat.parse(userUpdateDatetime)
            }
            return null
        }

    /**
     * Returns the same timestamp as raw text, for callers that must not risk a ParseException.
     */
    val userUpdateDateTimeNotParse: String?
        get() {
            return retrievedData?.userUpdateDatetime
    }

    val updateDatetime: String?
        get() {
            return retrievedData?.updateDatetime
    }

    val readRate: Int?
        get() {
            return retrievedData?.readRate
    }

    val readStatus: String?
        get() {
            return retrievedData?.readStatus
    }

    val readPosition: Int?
        get() {
            return retrievedData?.readPosition
    }

    val totalPageNum: Int?
        get() {
            return retrievedData?.totalPageNum
        }

}
