/*
 * Describes one read-status row by name, code, checked state and list position, and carries it
 * between screens as a Parcelable.
 */
package com.lanretix.android.lismobookstore.scene.input

import android.os.Parcel
import android.os.Parcelable

/**
 * 既読状態の選択肢。code is the ReadingStatus code (0 unread, 1 reading, 2 read); order is the
 * row's place in the list and the sort key of a selection.
 */
data class ReadTypeItemViewModel(
    val name: String,
    val code: Int,
    val isChecked: Boolean,
    val order: Int,
) : Parcelable {

    enum class ReadStatus(val code: Int) {
        /**
         * Here each code equals its ordinal: UnRead 0, Reading 1, Read 2.
         */
        UnRead(0),
        Reading(1),
        Read(2);

        val value: Int get() = code
    }

    val readTypeName: String get() = name
    val readTypeValue: Int get() = code
    val value: Int get() = code

    /**
     * Must read in the order writeToParcel writes: name, code, checked byte, order; a null name
     * becomes empty and a nonzero byte true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().orEmpty(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt()
    )

    /**
     * Changing this order breaks items read back by the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(code)
        parcel.writeByte(if (isChecked) 1 else 0)
        parcel.writeInt(order)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ReadTypeItemViewModel> {
        override fun createFromParcel(parcel: Parcel): ReadTypeItemViewModel = ReadTypeItemViewModel(parcel)

        override fun newArray(size: Int): Array<ReadTypeItemViewModel?> = arrayOfNulls(size)
    }
}
