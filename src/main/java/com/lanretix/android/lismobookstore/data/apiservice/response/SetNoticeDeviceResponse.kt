/*
 * Extends CoreApiResponse's fields with an optional retrievedData object whose single field is a
 * nullable noticeDeviceId string.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SetNoticeDeviceResponse : CoreApiResponse() {
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    data class RetrievedData(
        @Json(name = "noticeDeviceId")
        val noticeDeviceId: String? = null
    )
}
