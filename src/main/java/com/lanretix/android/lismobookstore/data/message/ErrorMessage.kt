/*
 * Holds error-message entries read from the "errorMessage" JSON key, each linking a message code
 * to a text code, a dialog code and Android and iOS validity flags; when absent, the list defaults
 * to null.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorMessage(
    @Json(name = "errorMessage")
    val errorMessage: List<ContentsData>? = null
) : BaseMessage() {
    data class ContentsData(
        @Json(name = "messageCode")
        val messageCode: String?,
        @Json(name = "messageTextCode")
        val messageTextCode: String?,
        @Json(name = "dialogCode")
        val dialogCode: String?,
        @Json(name = "isValidForAndroid")
        val isValidForAndroid: Boolean?,
        @Json(name = "isValidForIos")
        val isValidForIos: Boolean?
    )
}
