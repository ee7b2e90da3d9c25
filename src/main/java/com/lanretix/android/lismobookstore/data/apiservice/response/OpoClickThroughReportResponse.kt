/*
 * Has the same four-field reply shape, decoded by Moshi from ver, status, code and message. It is
 * declared as a plain class, so equality is by identity, not by field values.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json

class OpoClickThroughReportResponse(
        @Json(name = "ver") var verion: String? = null,
        @Json(name = "status") var status: String? = null,
        @Json(name = "code") var code: String? = null,
        @Json(name = "message") var message: String? = null
) {

    fun isSuccess(): Boolean {
        return status == "success"
    }

    /**
     * Null fields print as the text null inside the quotes.
     */
    override fun toString(): String {
        return "OpoClickThroughReportResponse{" +
                "code='" + code + '\''.toString() +
                ", verion='" + verion + '\''.toString() +
                ", status='" + status + '\''.toString() +
                ", message='" + message + '\''.toString() +
                '}'.toString()
    }
}
