/*
 * Wraps an integer category id so it can be passed between Android components as a Parcelable or
 * kept as a Serializable.
 */
package com.lanretix.android.lismobookstore.domain.valueobject

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class CategoryId(val value: Int) : Parcelable, Serializable {

    /**
     * Reads the one int that writeToParcel writes, so the two must stay in step if a field is
     * added.
     */
    constructor(source: Parcel) : this(source.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CategoryId> = object : Parcelable.Creator<CategoryId> {
            override fun createFromParcel(source: Parcel): CategoryId {
                return CategoryId(
                    source
                )
            }

            override fun newArray(size: Int): Array<CategoryId?> {
                return arrayOfNulls(size)
            }
        }
    }
}
