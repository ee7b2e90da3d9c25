/*
 * Holds a parsed cancel-message payload: an optional list of entries, each with message,
 * message-text and dialog codes plus Android and iOS validity flags. CancelMessageJsonAdapter
 * decodes and encodes it, touching only the cancelMessage key.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi resolves this class's adapter by the name CancelMessageJsonAdapter in this package.
 */
@JsonClass(generateAdapter = true)
data class CancelMessage(
    @Json(name = CANCEL_MESSAGE)
    val cancelMessage: List<ContentsData>? = null,
) : BaseMessage() {

    data class ContentsData(
        @Json(name = MESSAGE_CODE)
        val messageCode: String?,
        @Json(name = MESSAGE_TEXT_CODE)
        val messageTextCode: String?,
        @Json(name = DIALOG_CODE)
        val dialogCode: String?,
        @Json(name = IS_VALID_FOR_ANDROID)
        val isValidForAndroid: Boolean?,
        @Json(name = IS_VALID_FOR_IOS)
        val isValidForIos: Boolean?
    )

    companion object {
        const val CANCEL_MESSAGE = "cancelMessage"
        const val MESSAGE_CODE = "messageCode"
        const val MESSAGE_TEXT_CODE = "messageTextCode"
        const val DIALOG_CODE = "dialogCode"
        const val IS_VALID_FOR_ANDROID = "isValidForAndroid"
        const val IS_VALID_FOR_IOS = "isValidForIos"
    }
}
