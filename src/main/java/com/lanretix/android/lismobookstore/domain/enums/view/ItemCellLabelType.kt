/*
 * Defines the closed set of label variants an item cell can show. Each variant is a data class, so
 * two labels are equal when their fields are equal. Each is marked for Moshi to have its own JSON
 * adapter. Most variants pair a string resource id with any number or text that the label needs.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import androidx.annotation.StringRes
import com.lanretix.android.lismobookstore.R
import com.squareup.moshi.JsonClass

/**
 * Label variants that an item cell can show.
 * */
sealed class ItemCellLabelType {
    /**
     * Empty's value is typed Any? and defaults to null, so any JSON value, or none, fits it.
     */
    @JsonClass(generateAdapter = true) data class Empty(val value: Any? = null) : ItemCellLabelType()
    @JsonClass(generateAdapter = true) data class Free(@StringRes val resId: Int) : ItemCellLabelType()
    @JsonClass(generateAdapter = true) data class Remain(@StringRes val resId: Int, val remain: Int) : ItemCellLabelType()
    @JsonClass(generateAdapter = true) data class Sale(@StringRes val resId: Int) : ItemCellLabelType()
    /**
     * Complete is the only variant whose resource id has a default, so it can be built with no
     * arguments.
     */
    @JsonClass(generateAdapter = true) data class Complete(@StringRes val resId: Int = R.string.list_tile_cell_complete) : ItemCellLabelType()
    @JsonClass(generateAdapter = true) data class DiscountRate(@StringRes val resId: Int, val discountRate: Int) : ItemCellLabelType()
    @JsonClass(generateAdapter = true) data class Price(val price: Int) : ItemCellLabelType()
    @JsonClass(generateAdapter = true) data class SaleEndDate(@StringRes val resId: Int, val endDate: String) : ItemCellLabelType()
    @JsonClass(generateAdapter = true) data class License(@StringRes val resId: Int) : ItemCellLabelType()
}
