/*
 * Holds a version string and a list of UI entries under the JSON key screen_ui. Each entry carries
 * ui_id, ui_place, ui_class and ui_type strings plus a screen_id string, all declared non-null.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirebaseEventScreenUi(
        @Json(name = "version")
        val version: String,

        @Json(name = "screen_ui")
        val screenUis: List<ScreenUi>
) {
        @JsonClass(generateAdapter = true)
        data class ScreenUi(
                @Json(name = "ui_id")
                val uiId: String,

                @Json(name = "ui_place")
                val uiPlace: String,

                @Json(name = "ui_class")
                val uiClass: String,

                @Json(name = "ui_type")
                val uiType: String,

                @Json(name = "screen_id")
                val screenId: String
        )
}
