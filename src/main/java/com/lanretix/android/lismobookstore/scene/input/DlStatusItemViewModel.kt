/*
 * Describes one download-status row by name, filter code and list position, and carries it between
 * screens as a Parcelable. With no arguments it stands for no filter: code 0 and index 2, the
 * ordinal of None.
 */
package com.lanretix.android.lismobookstore.scene.input

import android.os.Parcel
import android.os.Parcelable

/**
 * ダウンロード状態の選択肢。statusCode is the value of Shelf.DownloadFilter (0 none, 1 downloaded,
 * 2 not yet downloaded); index is the row's place in the list.
 */
data class DlStatusItemViewModel(
    val statusName: String = "",
    val statusCode: Int = DlStatusType.None.code,
    val index: Int = DlStatusType.None.ordinal,
) : Parcelable {

    /** Rows in list order; code matches Shelf.DownloadFilter.value. */
    enum class DlStatusType(val code: Int) {
        Downloaded(1),
        NotYetDownload(2),
        /**
         * None is declared last, so its ordinal is 2 although its code is 0, and the default index
         * uses the ordinal.
         */
        None(0);

        val value: Int get() = code
    }

    val dlStatusName: String get() = statusName
    val dlStatusValue: Int get() = statusCode
    val value: Int get() = statusCode

    /**
     * Reads name, code and index in the order writeToParcel writes them; a null name becomes an
     * empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().orEmpty(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(statusName)
        parcel.writeInt(statusCode)
        parcel.writeInt(index)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DlStatusItemViewModel> {
        override fun createFromParcel(parcel: Parcel): DlStatusItemViewModel = DlStatusItemViewModel(parcel)

        override fun newArray(size: Int): Array<DlStatusItemViewModel?> = arrayOfNulls(size)
    }
}
