/*
 * A closed set of title-cell label kinds, each holding one value. Sale, Free, License and Complete
 * carry a string resource id, while Empty carries an arbitrary value. copy rebuilds the same
 * subtype with the same value, and the equals and hashCode overrides compare by kind and value.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import androidx.annotation.StringRes
import com.lanretix.android.lismobookstore.R
import com.squareup.moshi.JsonClass

sealed class TitleCellLabelType {
    @JsonClass(generateAdapter = true)
    data class Sale(@StringRes val value: Int) : TitleCellLabelType()

    @JsonClass(generateAdapter = true)
    data class Free(@StringRes val value: Int) : TitleCellLabelType()

    @JsonClass(generateAdapter = true)
    data class License(@StringRes val value: Int) : TitleCellLabelType()

    /**
     * Defaults to list_tile_cell_complete, so Complete can be built with no argument; its JSON
     * adapter depends on this default when "value" is absent.
     */
    @JsonClass(generateAdapter = true)
    data class Complete(@StringRes val value: Int = R.string.list_tile_cell_complete) : TitleCellLabelType()

    /**
     * Holds any value and defaults to null.
     */
    @JsonClass(generateAdapter = true)
    data class Empty(val value: Any? = null) : TitleCellLabelType()

    /**
     * Returns a new instance of the same subtype; for Empty the value object itself is shared, not
     * duplicated.
     */
    fun copy(): TitleCellLabelType = when (this) {
        is Sale -> Sale(value)
        is Free -> Free(value)
        is License -> License(value)
        is Complete -> Complete(value)
        is Empty -> Empty(value)
    }

    // Equal when both are the same label kind with the same value
    override fun equals(other: Any?): Boolean = when (this) {
        is Sale -> other is Sale && value == other.value
        is Free -> other is Free && value == other.value
        is License -> other is License && value == other.value
        is Complete -> other is Complete && value == other.value
        is Empty -> other is Empty && value == other.value
    }

    /**
     * Hashes on the runtime class alone, so any two instances that are equal under equals share a
     * hash, and all values of one kind share one hash.
     */
    override fun hashCode(): Int = javaClass.hashCode()
}
