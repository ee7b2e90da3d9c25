/*
 * Wraps a string id for Moshi JSON and can be built from a FileId by keeping its first 20
 * characters.
 */
package com.lanretix.android.lismobookstore.domain.valueobject

import app.model2.FileId
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AId(val value: String) {
    constructor(fileId: FileId) : this(
        value = fileId.value.substring(0, 20)
    )
}
