/*
 * Wraps a numeric item id as a Long, serialized by Moshi as an object with one value field.
 */
package com.lanretix.android.lismobookstore.domain.valueobject

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ItemId(val value: Long)
