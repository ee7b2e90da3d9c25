/*
 * Carries a message code, an API code and a result code, and can be turned into JSON or passed
 * between Android components as a Parcelable.
 */
package com.lanretix.android.lismobookstore.data.message

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageParamData(
    val messageCode: String,
    val apiCode: String,
    val resultCode: String
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; a null string becomes an empty
     * one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(messageCode)
        parcel.writeString(apiCode)
        parcel.writeString(resultCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static field Android looks up to rebuild instances
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<MessageParamData> {
        override fun createFromParcel(parcel: Parcel): MessageParamData {
            return MessageParamData(parcel)
        }

        override fun newArray(size: Int): Array<MessageParamData?> {
            return arrayOfNulls(size)
        }
    }
}
