/*
 * Holds message texts as an optional list of ContentsData under the JSON key "text", which
 * defaults to null when the key is absent; Moshi finds MessageTextJsonAdapter by name through
 * @JsonClass.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageText(
    @Json(name = "text") val text: List<ContentsData>? = null
) : BaseMessage() {
    /**
     * Every field is nullable and has no default, so code that builds an entry must pass all eight
     * values.
     */
    data class ContentsData(
        @Json(name = "messageTextCode") val messageTextCode: String?,
        @Json(name = "title") val title: String?,
        @Json(name = "messagePhraseCode") val messagePhraseCode: String?,
        @Json(name = "text1") val text1: List<String>?,
        @Json(name = "text2") val text2: List<String>?,
        @Json(name = "text3") val text3: List<String>?,
        @Json(name = "text4") val text4: List<String>?,
        @Json(name = "showProgress") val showProgress: Boolean?
    )
}
