/*
 * Holds phrase entries read from the "phrase" JSON key, each pairing a phrase code with a list of
 * text strings; when absent, the list defaults to null.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessagePhrase(
    @Json(name = "phrase")
    val phrase: List<ContentsData>? = null
) : BaseMessage() {
    data class ContentsData(
        @Json(name = "messagePhraseCode")
        val messagePhraseCode: String?,
        @Json(name = "text")
        val text: List<String>?
    )
}
