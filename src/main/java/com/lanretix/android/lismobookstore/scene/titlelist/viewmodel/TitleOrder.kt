/*
 * Moshi-serializable pair of an id and a mutable order value, read and written by its generated
 * adapter.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.viewmodel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TitleOrder(
    @Json(name = "id") val id: Int,
    @Json(name = "order") var order: Int
) {
    companion object
}
