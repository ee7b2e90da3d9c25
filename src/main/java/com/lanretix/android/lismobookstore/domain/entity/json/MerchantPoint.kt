/*
 * Describes a JSON object whose one member, BPIFMerchantPoint_I, holds a nested object of two
 * strings and three integers. Every property is declared non-null.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MerchantPoint(
    @Json(name = "BPIFMerchantPoint_I")
    val bpifMerchantPointI: BpifMerchantPointI
) {
    @JsonClass(generateAdapter = true)
    data class BpifMerchantPointI(
        @Json(name = "invalidPeriod")
        val invalidPeriod: String,
        @Json(name = "cpAuoneToken")
        val cpAuoneToken: String,
        @Json(name = "authKbn")
        val authKbn: Int,
        @Json(name = "tempObtnPointInqKbn")
        val tempObtnPointInqKbn: Int,
        @Json(name = "invalidPeriodKbn")
        val invalidPeriodKbn: Int
    )
}
