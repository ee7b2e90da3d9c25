/*
 * Parcelable row model for one notification list entry, carrying its id, read status, title,
 * times, body, URL and item type. It round-trips through a Parcel by writing the fields in
 * declaration order and reading them back in that same order.
 */
package com.lanretix.android.lismobookstore.scene.info.viewmodel

import android.os.Parcel
import android.os.Parcelable

data class NotificationInfoListItemViewModel(
    val notificationId: Int = 0,
    var readStatus: Int = 0,
    val notificationTitle: String = "",
    val notificationReceptionTime: String = "",
    val notificationDate: String = "",
    val notificationBody: String = "",
    val notificationUrl: String = "",
    val itemType: Int = 0,
) : Parcelable {
    /**
     * Reads must mirror writeToParcel's order exactly, or the values land in the wrong fields; a
     * null string read back becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(notificationId)
        parcel.writeInt(readStatus)
        parcel.writeString(notificationTitle)
        parcel.writeString(notificationReceptionTime)
        parcel.writeString(notificationDate)
        parcel.writeString(notificationBody)
        parcel.writeString(notificationUrl)
        parcel.writeInt(itemType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationInfoListItemViewModel> {
        override fun createFromParcel(parcel: Parcel): NotificationInfoListItemViewModel {
            return NotificationInfoListItemViewModel(parcel)
        }

        override fun newArray(size: Int): Array<NotificationInfoListItemViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
