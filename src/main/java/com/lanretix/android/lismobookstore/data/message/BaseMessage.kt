/*
 * Base for the message models, declaring a nullable version mapped to the JSON key version.
 */
package com.lanretix.android.lismobookstore.data.message

import com.squareup.moshi.Json

abstract class BaseMessage {
    @Json(name = JSON_VERSION)
    val version: String? = null

    companion object {
        const val JSON_VERSION = "version"
    }

}
