/*
 * Pairs a menu type with the class name of the fragment that shows it, and lets that pair be
 * written to and read back from a Parcel. Only type and className are parceled, compared and
 * hashed. The cached rootFragment is left out of all three, so a restored copy equals the live
 * entry but carries no fragment.
 */
package com.lanretix.android.lismobookstore.scene.globalmenu

import android.os.Parcel
import android.os.Parcelable
import app.fragment.progress.RootFragment

/**
 * Global menu information
 */
class GlobalMenuInfo(val type: GlobalMenuType, val className : String) : Parcelable {
    companion object CREATOR : Parcelable.Creator<GlobalMenuInfo> {
        override fun createFromParcel(parcel: Parcel): GlobalMenuInfo {
            return GlobalMenuInfo(parcel)
        }
        override fun newArray(size: Int): Array<GlobalMenuInfo?> {
            return arrayOfNulls(size)
        }
    }

    /** Constructor */
    constructor(parcel: Parcel) : this(
        GlobalMenuType.values()[parcel.readInt()],
        parcel.readString() ?: ""
    )
    /**
     * The write order (ordinal int, then string) must match the read order in the Parcel
     * constructor. Because the type is stored by ordinal, reordering the GlobalMenuType constants
     * changes what saved state decodes to.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type.ordinal)
        parcel.writeString(className)
    }
    override fun describeContents(): Int {
        return 0
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GlobalMenuInfo) return false

        if (type != other.type) return false
        if (className != other.className) return false

        return true
    }
    override fun hashCode(): Int {
        // Uses the same two fields as equals, so equal infos hash alike whatever rootFragment
        // holds.
        return 31 * type.hashCode() + className.hashCode()
    }
    override fun toString(): String {
        return "GlobalMenuInfo(type=$type, className=$className)"
    }
    /** view cache */
    var rootFragment : RootFragment? = null
}
