/*
 * Holds one entry of a saved search: an optional collection id, its name, an optional cover image
 * URL and an animation flag. It is Parcelable, so it can pass through a Bundle. Equality and
 * hashing cover the same four fields.
 */
package com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.viewmodel

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId

data class SavedSearchCriteriaDetailItemViewModel (
    val collectionId: CollectionId?,
    val collectionName: String,
    var coverImageUrl: String? = null,
    var isAnimation: Boolean = false,
) : Parcelable {

    /**
     * Fields must be read in the same order writeToParcel writes them. A null collectionName is
     * read back as an empty string.
     */
    constructor(parcel: Parcel) : this(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readParcelable(CollectionId::class.java.classLoader, CollectionId::class.java)
        } else {
            parcel.readParcelable(CollectionId::class.java.classLoader)
        },
        parcel.readString().orEmpty(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here defines the parcel layout that the Parcel constructor reads back.
        parcel.writeParcelable(collectionId, flags)
        parcel.writeString(collectionName)
        parcel.writeString(coverImageUrl)
        parcel.writeInt(if (isAnimation) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (other !is SavedSearchCriteriaDetailItemViewModel)
            return false

        return collectionId == other.collectionId &&
                collectionName == other.collectionName &&
                coverImageUrl == other.coverImageUrl &&
                isAnimation == other.isAnimation
    }

    override fun hashCode(): Int {
        var result = 0
        // Sums the field hashes, so objects that are equal under equals always hash alike. A null
        // id or cover URL adds 0.
        result += (collectionId?.hashCode() ?: 0) + collectionName.hashCode() + (coverImageUrl?.hashCode() ?: 0) + isAnimation.hashCode()
        return result
    }

    /**
     * Android looks up the companion named CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SavedSearchCriteriaDetailItemViewModel> {
        override fun createFromParcel(parcel: Parcel): SavedSearchCriteriaDetailItemViewModel {
            return SavedSearchCriteriaDetailItemViewModel(parcel)
        }

        override fun newArray(size: Int): Array<SavedSearchCriteriaDetailItemViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
