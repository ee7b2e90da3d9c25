/*
 * Models a payload whose "normalMessage" key holds an optional list of ContentsData, each with
 * message, text and dialog codes, a checkbox flag and per-platform validity flags; the list
 * defaults to null.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NormalMessage(
    @Json(name = "normalMessage") val normalMessage: List<ContentsData>? = null
) : BaseMessage() {

    data class ContentsData(
        @Json(name = "messageCode") val messageCode: String?,
        @Json(name = "messageTextCode") val messageTextCode: String?,
        @Json(name = "dialogCode") val dialogCode: String?,
        @Json(name = "showCheckBox") val showCheckBox: Boolean?,
        @Json(name = "isValidForAndroid") val isValidForAndroid: Boolean?,
        @Json(name = "isValidForIos") val isValidForIos: Boolean?,
    )
}
