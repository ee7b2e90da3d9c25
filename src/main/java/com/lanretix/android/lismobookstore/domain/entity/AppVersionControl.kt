/*
 * Moshi model for a JSON object with optional Android and iOS lists of update target versions,
 * where a missing key leaves its list null.
 */
package com.lanretix.android.lismobookstore.domain.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppVersionControl(
    @param:Json(name = "Android") val android: List<UpdateTargetVersion>?,
    @param:Json(name = "iOS") val iOs: List<UpdateTargetVersion>?
) {
    override fun toString(): String = "AppVersionControl(android=$android, iOs=$iOs)"

}
