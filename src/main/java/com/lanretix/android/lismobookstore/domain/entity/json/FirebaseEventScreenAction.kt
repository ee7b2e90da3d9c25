/*
 * Defines the JSON shape of a versioned set of screen actions, each described by four required
 * string fields; the Kotlin property names differ from their snake_case JSON keys.
 */
package com.lanretix.android.lismobookstore.domain.entity.json

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirebaseEventScreenAction(
        @Json(name = "version") var version: String,
        @Json(name = "screen_action") var screenActions: List<ScreenAction>) {

	@JsonClass(generateAdapter = true)
	data class ScreenAction(
			@Json(name = "action_id") var actionId: String,
			@Json(name = "action_operation") var actionOperation: String,
			@Json(name = "action_condition") var actionCondition: String,
			@Json(name = "ui_id") var uiId: String)
}
