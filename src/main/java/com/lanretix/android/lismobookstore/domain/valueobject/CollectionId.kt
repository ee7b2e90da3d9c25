/*
 * Wraps a string collection id for Moshi JSON, Parcelable passing and Java serialization.
 */
package com.lanretix.android.lismobookstore.domain.valueobject

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class CollectionId(val value: String) : Parcelable, Serializable {
    /**
     * A null string read from the parcel becomes an empty string, because value is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the static field Android requires without a separate
     * object.
     */
    companion object CREATOR : Parcelable.Creator<CollectionId> {
        override fun createFromParcel(parcel: Parcel): CollectionId {
            return CollectionId(parcel)
        }

        override fun newArray(size: Int): Array<CollectionId?> {
            return arrayOfNulls(size)
        }
    }
}
