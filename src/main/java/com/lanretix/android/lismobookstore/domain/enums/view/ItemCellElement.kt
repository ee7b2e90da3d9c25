/*
 * Defines the kinds of content a list item cell can show, as one sealed type whose variants each
 * carry that element's data. Every variant has its own Moshi adapter generated from its
 * constructor. Five label-text variants share one shape: a label type plus a list of title-detail
 * tabs that defaults to an empty list. A few variants hold `var` fields, so their values can
 * change after the object is built.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import androidx.annotation.StringRes
import com.squareup.moshi.JsonClass
import app.constant.ReadingStatus
import titledetail.TitleDetailTab

/**
 * Because the class is sealed, all its subclasses must live in this module and package, so a
 * `when` over an `ItemCellElement` can be exhaustive without an `else` branch.
 */
sealed class ItemCellElement {
    @JsonClass(generateAdapter = true)
    data class Description(val value: String) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class AuthorName(val authors: List<String>) : ItemCellElement()

    /**
     * If `titleDetailTabList` is omitted in the constructor or absent from the JSON, it becomes an
     * empty list.
     */
    @JsonClass(generateAdapter = true)
    data class TopPlaneText(
        val value: ItemCellLabelType,
        val titleDetailTabList: List<TitleDetailTab> = ArrayList()
    ) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class BalloonDiscountRate(val value: Int) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class LeftPlaneText(
        val value: ItemCellLabelType,
        val titleDetailTabList: List<TitleDetailTab> = ArrayList()
    ) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class RightPlaneText(
        val value: ItemCellLabelType,
        val titleDetailTabList: List<TitleDetailTab> = ArrayList()
    ) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class LeftLabelText(
        val value: ItemCellLabelType,
        val titleDetailTabList: List<TitleDetailTab> = ArrayList()
    ) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class RightLabelText(
        val value: ItemCellLabelType,
        val titleDetailTabList: List<TitleDetailTab> = ArrayList()
    ) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class PageCount(val value: ItemCellReadPage) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class TimelineDetail(val value: String) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class Distribution(val startDate: String) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class EventDatetime(val value: Long) : ItemCellElement()

    /**
     * `value` is a `var`, so the button type can be replaced on an existing instance. The
     * data-class `equals` and `hashCode` follow whatever value it holds at that moment.
     */
    @JsonClass(generateAdapter = true)
    data class Button(
        var value: ItemCellButtonType,
        val titleDetailTabList: List<TitleDetailTab> = ArrayList()
    ) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class Caution(@StringRes val resId: Int?) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class Ranking(var value: Int) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class LockIcon(val isLocked: Boolean) : ItemCellElement()

    /**
     * `isUnRead` is mutable, so the flag can be toggled on an existing element instead of building
     * a new one.
     */
    @JsonClass(generateAdapter = true)
    data class UnRead(var isUnRead: Boolean) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class Selected(var isSelected: Boolean) : ItemCellElement()

    @JsonClass(generateAdapter = true)
    data class ItemReadingStatus(val value: ReadingStatus?) : ItemCellElement()
}
