/*
 * Models a single read-status response. Null-propagating getters expose the fields of its nested
 * record, each returning null when retrievedData is absent.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@JsonClass(generateAdapter = true)
class GetReadStatusResponse : CoreApiResponse() {

    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    val aId: String?
        get() = retrievedData?.aid

    /**
     * Parsed anew on every access using the device's default time zone; text not matching
     * "yyyy-MM-dd HH:mm:ss" throws ParseException to the caller.
     */
    val userUpdateDateTime: Date?
        @Throws(ParseException::class)
        get() = retrievedData?.userUpdateDatetime?.let {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).parse(it)
        }

    val playEndPos: String?
        get() = retrievedData?.playEndPos

    val readRate: Int?
        get() = retrievedData?.readRate

    val readStatus: String?
        get() = retrievedData?.readStatus

    val readPosition: Int?
        get() = retrievedData?.readPosition

    val totalPageNum: Int?
        get() = retrievedData?.totalPageNum


    /**
     * Every field is nullable, so a missing or null key in the record decodes to null;
     * updateDatetime has no getter on the outer class.
     */
    data class RetrievedData(

            @Json(name = "aid")
            val aid: String?,

            @Json(name = "playEndPos")
            val playEndPos: String?,

            @Json(name = "userUpdateDatetime")
            val userUpdateDatetime: String?,

            @Json(name = "updateDatetime")
            val updateDatetime: String?,

            @Json(name = "readRate")
            val readRate: Int?,

            @Json(name = "readStatus")
            val readStatus: String?,

            @Json(name = "readPosition")
            val readPosition: Int?,

            @Json(name = "totalPageNum")
            val totalPageNum: Int?,
    )
}
