/*
 * Holds a version string and a list of screens, each pairing a screen_id with a screen_name,
 * mapped to the JSON keys version and screen by the Json annotations.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirebaseEventScreenName(
        @Json(name = "version")
        val version: String,

        @Json(name = "screen")
        val screens: List<Screen>
) {
        @JsonClass(generateAdapter = true)
        data class Screen(
                @Json(name = "screen_id")
                val screenId: String,

                @Json(name = "screen_name")
                val screenName: String
        )
}
