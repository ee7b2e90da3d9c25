/*
 * Parcelable model for one selectable category, written and read field by field so it can be
 * stored in a Parcel.
 */
package com.lanretix.android.lismobookstore.scene.input

import android.os.Parcel
import android.os.Parcelable

data class CategoryItemViewModel(
    val categoryId: Int,
    val categoryName: String,
    val categoryIndex: Int,
    val isIncludedInSafeSearch: Boolean,
    val isSelected: Boolean
) : Parcelable {
    /**
     * Reads follow the order writeToParcel writes. Each boolean comes back from a single byte, any
     * nonzero byte meaning true, and a null name becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().orEmpty(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(categoryId)
        parcel.writeString(categoryName)
        parcel.writeInt(categoryIndex)
        parcel.writeByte(if (isIncludedInSafeSearch) 1 else 0)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<CategoryItemViewModel> {
        override fun createFromParcel(parcel: Parcel): CategoryItemViewModel {
            return CategoryItemViewModel(parcel)
        }

        override fun newArray(size: Int): Array<CategoryItemViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
