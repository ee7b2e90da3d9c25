/*
 * Describes one extra-condition row by name, code, checked state and list position, and carries it
 * between screens as a Parcelable.
 */
package com.lanretix.android.lismobookstore.scene.input

import android.os.Parcel
import android.os.Parcelable

/**
 * その他の条件(期限切れを除く・読み放題・完結)の選択肢。code is the value of
 * AdditionalFilter.AdditionalFilterType; sortKey is the row's place in the list.
 */
data class ExtraTypeItemViewModel(
    val name: String,
    val code: Int,
    val isSelected: Boolean,
    val sortKey: Int,
) : Parcelable {

    enum class ExtraTypeKind(val code: Int) {
        /**
         * The codes 1, 2 and 4 are distinct single bits, unlike the ordinals 0, 1 and 2.
         */
        WithoutExpired(1),
        Unlimited(2),
        Completed(4);

        val value: Int get() = code
    }

    val extraTypeName: String get() = name
    val extraTypeValue: Int get() = code
    val value: Int get() = code

    /**
     * Reads the fields in writeToParcel's order; the selection travels as a byte, any nonzero byte
     * reads back as true, and a null name becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().orEmpty(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(code)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeInt(sortKey)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ExtraTypeItemViewModel> {
        override fun createFromParcel(parcel: Parcel): ExtraTypeItemViewModel = ExtraTypeItemViewModel(parcel)

        override fun newArray(size: Int): Array<ExtraTypeItemViewModel?> = arrayOfNulls(size)
    }
}
