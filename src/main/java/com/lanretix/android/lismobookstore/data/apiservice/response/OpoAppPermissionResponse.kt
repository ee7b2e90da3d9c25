/*
 * Holds a permission-check reply that Moshi decodes from the JSON keys ver, status, code and
 * message. Every field is nullable and defaults to null, so absent keys stay null.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json

data class OpoAppPermissionResponse(
        @Json(name = "ver") var verion: String? = null,
        @Json(name = "status") var status: String? = null,
        @Json(name = "code") var code: String? = null,
        @Json(name = "message") var message: String? = null
) {

    /**
     * Exact, case-sensitive match; a null status gives false.
     */
    fun isSuccess(): Boolean {
        return status == "success"
    }

    override fun toString(): String {
        return "OpoAppPermissionResponse{" +
                "code='" + code + '\''.toString() +
                ", verion='" + verion + '\''.toString() +
                ", status='" + status + '\''.toString() +
                ", message='" + message + '\''.toString() +
                '}'.toString()
    }
}
