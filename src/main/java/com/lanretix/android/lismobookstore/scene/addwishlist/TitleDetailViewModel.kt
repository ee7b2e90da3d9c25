/*
 * Holds one title's display data (title, authors, thumbnail, `all` and a mutable `count`) and
 * makes it Parcelable, so it can be passed inside an Intent or Bundle.
 */
package com.lanretix.android.lismobookstore.scene.addwishlist

import android.os.Parcel
import android.os.Parcelable

data class TitleDetailViewModel(
    val title: String,
    val authorList: List<String>,
    val thumbnail: String,
    val all: Int,
    var count: Int = 0,
) : Parcelable {
    /**
     * Reads fields in the same order that writeToParcel writes them. A null string becomes empty,
     * and a missing author list becomes an empty list.
     */
    constructor(parcel: Parcel) : this(
        title = parcel.readString().orEmpty(),
        authorList = parcel.createStringArrayList() ?: emptyList(),
        thumbnail = parcel.readString().orEmpty(),
        all = parcel.readInt(),
        count = parcel.readInt(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeStringList(authorList)
        parcel.writeString(thumbnail)
        parcel.writeInt(all)
        parcel.writeInt(count)
    }

    override fun describeContents(): Int = 0


    /**
     * The object must be named CREATOR so Android can rebuild instances from a Parcel. newArray
     * returns slots filled with null.
     */
    companion object CREATOR : Parcelable.Creator<TitleDetailViewModel> {
        override fun createFromParcel(parcel: Parcel): TitleDetailViewModel = TitleDetailViewModel(parcel)
        override fun newArray(size: Int): Array<TitleDetailViewModel?> = arrayOfNulls(size)
    }
}
