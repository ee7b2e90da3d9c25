/*
 * A closed set of three cell-button kinds, each carrying one mutable boolean flag. Each subtype is
 * marked for generated Moshi adapters, which Moshi finds by the name pattern
 * Outer_InnerJsonAdapter. The three adapter classes in this package follow that pattern. Because
 * the flags are var, an instance can change after creation, and copy() gives an independent one.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonClass

sealed class TitleCellButtonType {

    @JsonClass(generateAdapter = true)
    data class Star(var isStar: Boolean) : TitleCellButtonType()

    @JsonClass(generateAdapter = true)
    data class Follow(var isFollow: Boolean) : TitleCellButtonType()

    @JsonClass(generateAdapter = true)
    data class Check(var isChecked: Boolean) : TitleCellButtonType()

    /** Creates a new instance of the same subtype carrying the same flag. */
    fun copy() = when (this) {
        is Star -> Star(isStar)
        is Follow -> Follow(isFollow)
        is Check -> Check(isChecked)
    }

    override fun equals(other: Any?): Boolean = when (this) {
        is Star -> other is Star && this.isStar == other.isStar
        is Follow -> other is Follow && this.isFollow == other.isFollow
        is Check -> other is Check && this.isChecked == other.isChecked
    }

    override fun hashCode(): Int = javaClass.hashCode()
}
