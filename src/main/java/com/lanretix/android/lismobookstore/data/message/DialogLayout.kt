/*
 * Holds a parsed dialog-layout payload: an optional list of entries, each identified by a
 * dialogCode and stating whether a title shows, whether buttons are laid out horizontally, and up
 * to three buttons, each with a value, a type string and a bold flag. Every entry field is
 * nullable, so callers must handle a missing title flag or an empty button slot. Companion
 * constants keep the JSON key names in one place for the @Json annotations.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi resolves this class's adapter by the name DialogLayoutJsonAdapter in this package.
 */
@JsonClass(generateAdapter = true)
data class DialogLayout(
    @Json(name = DIALOG)
    val dialog: List<ContentsData>? = null,
) : BaseMessage() {

    /**
     * Buttons 1 to 3 each repeat the same value, type and bold triple.
     */
    data class ContentsData(
        @Json(name = DIALOG_CODE)
        val dialogCode: String?,
        @Json(name = IS_SHOW_TITLE)
        val isShowTitle: Boolean?,
        @Json(name = IS_BUTTON_HORIZONTAL)
        val isButtonHorizontal: Boolean?,
        @Json(name = BUTTON1)
        val button1: String?,
        @Json(name = BUTTON1_TYPE)
        val button1Type: String?,
        @Json(name = IS_BUTTON1_BOLD)
        val isButton1Bold: Boolean?,
        @Json(name = BUTTON2)
        val button2: String?,
        @Json(name = BUTTON2_TYPE)
        val button2Type: String?,
        @Json(name = IS_BUTTON2_BOLD)
        val isButton2Bold: Boolean?,
        @Json(name = BUTTON3)
        val button3: String?,
        @Json(name = BUTTON3_TYPE)
        val button3Type: String?,
        @Json(name = IS_BUTTON3_BOLD)
        val isButton3Bold: Boolean?
    )

    companion object {
        const val DIALOG = "dialog"
        const val DIALOG_CODE = "dialogCode"
        const val IS_SHOW_TITLE = "isShowTitle"
        const val IS_BUTTON_HORIZONTAL = "isButtonHorizontal"
        const val BUTTON1 = "button1"
        const val BUTTON1_TYPE = "button1Type"
        const val IS_BUTTON1_BOLD = "isButton1Bold"
        const val BUTTON2 = "button2"
        const val BUTTON2_TYPE = "button2Type"
        const val IS_BUTTON2_BOLD = "isButton2Bold"
        const val BUTTON3 = "button3"
        const val BUTTON3_TYPE = "button3Type"
        const val IS_BUTTON3_BOLD = "isButton3Bold"
    }

}
