/*
 * Defines the closed set of elements a title cell can carry, each subclass wrapping one value and
 * marked so Moshi can look up a JSON adapter for it. copy rebuilds an element of the same subclass
 * from its current values, and equals and hashCode here compare by subclass first and then by
 * wrapped value. Download is the only subclass with mutable fields, so its status and progress can
 * change after it is built.
 */
package com.lanretix.android.lismobookstore.domain.enums.view

import com.squareup.moshi.JsonClass
import app.usecase.DownloadItemStatus

sealed class TitleCellElement {
    @JsonClass(generateAdapter = true)
    data class LockIcon(val isLocked: Boolean) : TitleCellElement()

    @JsonClass(generateAdapter = true)
    data class BooksCount(val count: Int) : TitleCellElement()

    @JsonClass(generateAdapter = true)
    data class NotPurchased(val existsUnPurchased: Boolean) : TitleCellElement()

    @JsonClass(generateAdapter = true)
    data class Expired(val isExpired: Boolean) : TitleCellElement()

    @JsonClass(generateAdapter = true)
    data class UnlimitedExpired(val isUnlimitedExpired: Boolean) : TitleCellElement()

    @JsonClass(generateAdapter = true)
    data class NotBookToRead(val isNotBookToRead: Boolean) : TitleCellElement()

    @JsonClass(generateAdapter = true)
    data class LeftLabelText(val type: TitleCellLabelType) : TitleCellElement()

    @JsonClass(generateAdapter = true)
    data class RightLabelText(val type: TitleCellLabelType) : TitleCellElement()

    @JsonClass(generateAdapter = true)
    data class Category(val category: String) : TitleCellElement()

    /**
     * Both fields are var so an existing element's status and progress can be updated in place;
     * progressRate is 0 when only a status is passed.
     */
    @JsonClass(generateAdapter = true)
    data class Download(var value: DownloadItemStatus, var progressRate: Int = 0) : TitleCellElement()

    @JsonClass(generateAdapter = true)
    data class Button(val type: TitleCellButtonType) : TitleCellElement()

    /**
     * The when covers every sealed subclass, so a new subclass without a branch here fails to
     * compile; label and button types go through their own copy, while Download keeps the same
     * status object.
     */
    fun copy(): TitleCellElement {
        return when (this) {
            is LockIcon -> LockIcon(this.isLocked)
            is BooksCount -> BooksCount(this.count)
            is NotPurchased -> NotPurchased(this.existsUnPurchased)
            is Expired -> Expired(this.isExpired)
            is UnlimitedExpired -> UnlimitedExpired(this.isUnlimitedExpired)
            is NotBookToRead -> NotBookToRead(this.isNotBookToRead)
            is LeftLabelText -> LeftLabelText(this.type.copy())
            is RightLabelText -> RightLabelText(this.type.copy())
            is Category -> Category(this.category)
            is Download -> Download(this.value, this.progressRate)
            is Button -> Button(this.type.copy())
        }
    }

    /**
     * A match needs the same subclass and equal wrapped values, except that Download compares its
     * status by reference, so two distinct status objects never match even if they hold the same
     * data.
     */
    override fun equals(other: Any?): Boolean {
        return when (this) {
            is LockIcon -> other is LockIcon && this.isLocked == other.isLocked
            is BooksCount -> other is BooksCount && this.count == other.count
            is NotPurchased -> other is NotPurchased && this.existsUnPurchased == other.existsUnPurchased
            is Expired -> other is Expired && this.isExpired == other.isExpired
            is UnlimitedExpired -> other is UnlimitedExpired && this.isUnlimitedExpired == other.isUnlimitedExpired
            is NotBookToRead -> other is NotBookToRead && this.isNotBookToRead == other.isNotBookToRead
            is LeftLabelText -> other is LeftLabelText && this.type == other.type
            is RightLabelText -> other is RightLabelText && this.type == other.type
            is Category -> other is Category && this.category == other.category
            is Download -> other is Download && this.value === other.value && this.progressRate == other.progressRate
            is Button -> other is Button && this.type == other.type
        }
    }

    /**
     * Hashing by class alone stays consistent with equals, since equal elements share a subclass,
     * but all elements of one subclass get the same hash.
     */
    override fun hashCode(): Int {
        return this.javaClass.hashCode()
    }
}
