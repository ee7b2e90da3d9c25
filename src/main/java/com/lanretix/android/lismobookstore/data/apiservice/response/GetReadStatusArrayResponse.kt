/*
 * Read-status response whose retrievedData holds a list of records instead of a single one.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetReadStatusArrayResponse : CoreApiResponse() {
    @Json(name = "retrievedData")
    var retrievedData: List<GetReadStatusResponse.RetrievedData>? = null
}
