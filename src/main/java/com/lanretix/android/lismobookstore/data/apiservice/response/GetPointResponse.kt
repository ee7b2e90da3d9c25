/*
 * Models a JSON reply that Moshi parses into nested objects: the root holds pointIf, which pairs a
 * Control carrying a result code with a ProcessResult holding point figures and two wrapped detail
 * lists. Every property defaults to null, so a missing key leaves its field null instead of
 * failing the parse, and each level needs a null check.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetPointResponse(
    @Json(name = "pointIf") val pointIf: PointIf? = null
) {
    @JsonClass(generateAdapter = true)
    data class PointIf(
        @Json(name = "control") var control: Control? = null,
        @Json(name = "processResult") var processResult: ProcessResult? = null
    )
    @JsonClass(generateAdapter = true)
    data class Control(
        @Json(name = "resultCd") var resultCd: String? = null
    )
    /**
     * Balances here are Strings while gettableInactivePoint and the list entries are Ints, so
     * arithmetic across them needs a conversion first.
     */
    @JsonClass(generateAdapter = true)
    data class ProcessResult(
        @Json(name = "useableCmnPoint") var useableCmnPoint: String? = null,
        @Json(name = "useableAuIdPoint") var useableAuIdPoint: String? = null,
        @Json(name = "useableLtdPoint01") var useableLtdPoint01: String? = null,
        @Json(name = "inactivePoint") var inactivePoint: String? = null,
        @Json(name = "gettableInactivePoint") var gettableInactivePoint: Int? = null,
        @Json(name = "toBeInvalidPointInfoList") var toBeInvalidPointInfoList: ToBeInvalidPointInfoList? = null,
        @Json(name = "inactivePointInfoList") var inactivePointInfoList: InactivePointInfoList? = null,
        @Json(name = "tempObtnPoint") var tempObtnPoint: String? = null,
        @Json(name = "pointUseable") var pointUseable: String? = null
    )
    /**
     * The list sits inside an object, giving JSON like {"toBeInvalidPointInfoList":
     * {"toBeInvalidPointInfo": [...]}}, and either level may be null.
     */
    @JsonClass(generateAdapter = true)
    data class ToBeInvalidPointInfoList(
        @Json(name = "toBeInvalidPointInfo") var toBeInvalidPointInfo: List<ToBeInvalidPointInfo>? = null
    )
    @JsonClass(generateAdapter = true)
    data class ToBeInvalidPointInfo(
        @Json(name = "toBeInvalidCmnPoint") var toBeInvalidCmnPoint: Int? = null,
        @Json(name = "toBeInvalidAuIdPoint") var toBeInvalidAuIdPoint: Int? = null,
        @Json(name = "toBeInvalidLtdPoint01") var toBeInvalidLtdPoint01: Int? = null,
        @Json(name = "toBeInvalidDate") var toBeInvalidDate: String? = null
    )
    @JsonClass(generateAdapter = true)
    data class InactivePointInfoList(
        @Json(name = "inactivePointInfo") var inactivePointInfo: List<InactivePointInfo>? = null
    )
    /**
     * toBeActiveLimitDate is an Int, unlike the String toBeInvalidDate, so the two dates cannot be
     * compared directly.
     */
    @JsonClass(generateAdapter = true)
    data class InactivePointInfo(
        @Json(name = "toBeActivePoint") var toBeActivePoint: Int? = null,
        @Json(name = "toBeActiveLimitDate") var toBeActiveLimitDate: Int? = null
    )
}
