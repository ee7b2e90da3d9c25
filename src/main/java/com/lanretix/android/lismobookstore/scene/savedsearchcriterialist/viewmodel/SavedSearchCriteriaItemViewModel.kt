/*
 * Describes one row of the saved search criteria list: its SearchCriteria, a CriteriaType view
 * type, UI flags for skeleton, empty, animation, selection and edit states, and its detail
 * entries. The two secondary constructors build skeleton rows with type CriteriaExists. The Parcel
 * constructor and writeToParcel must keep the same field order. Equality uses the data class
 * default, so searchCriteria takes part in equals.
 */
package com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.viewmodel

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import app.model.SearchCriteria

import savedsearch.CriteriaType

data class SavedSearchCriteriaItemViewModel(
    val searchCriteria: SearchCriteria?,
    var viewType: CriteriaType,
    var isSkeleton: Boolean = false,
    var isShowListNone: Boolean = false,
    var isAnimation: Boolean = true,
    var isSelected: Boolean = false,
    var detailList: List<SavedSearchCriteriaDetailItemViewModel>?,
    var isEditMode: Boolean = false,
    var id: Int = 0
): Parcelable {

    /**
     * Builds a skeleton placeholder with no criteria and id 0. It keeps only the given detail list
     * and animation flag.
     */
    constructor(detailList: List<SavedSearchCriteriaDetailItemViewModel>?, isAnimation: Boolean): this(
        null,
        CriteriaType.CriteriaExists,
        isSkeleton = true,
        isShowListNone = false,
        isAnimation = isAnimation,
        isSelected = false,
        detailList = detailList,
        isEditMode = false
    )
    /**
     * Builds a skeleton that carries real criteria and an id. isAnimation keeps its default of
     * true.
     */
    constructor(
        searchCriteria: SearchCriteria?,
        detailList: List<SavedSearchCriteriaDetailItemViewModel>?,
        id: Int): this(
        searchCriteria,
        CriteriaType.CriteriaExists,
        isSkeleton = true,
        isShowListNone = false,
        isSelected = false,
        detailList = detailList,
        isEditMode = false,
        id = id
    )

    /**
     * Reads fields in the exact order writeToParcel writes them. Any change to one side must be
     * made on the other.
     */
    constructor(parcel: Parcel) : this(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readSerializable(
                SearchCriteria::class.java.classLoader,
                SearchCriteria::class.java
            )
        } else {
            // Before API 33, the untyped readSerializable is used and its result is cast.
            parcel.readSerializable() as SearchCriteria?
        },
        CriteriaType.values()[parcel.readInt()],
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        ArrayList<SavedSearchCriteriaDetailItemViewModel>().apply {
            // A null detailList is written with no items, so it is read back as an empty list
            // rather than null.
            parcel.readList(this, SavedSearchCriteriaDetailItemViewModel::class.java.classLoader)
        },
        parcel.readByte() != 0.toByte(),
        id = parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // SearchCriteria has to be Serializable for this call.
        parcel.writeSerializable(searchCriteria)
        parcel.writeInt(viewType.ordinal)
        parcel.writeByte(if (isSkeleton) 1 else 0)
        parcel.writeByte(if (isShowListNone) 1 else 0)
        parcel.writeByte(if (isAnimation) 1 else 0)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeList(detailList)
        parcel.writeByte(if (isEditMode) 1 else 0)
        parcel.writeInt(id)
    }

    /**
     * id is added as is. For example, two rows that differ only by id 3 versus id 4 hash one
     * apart.
     */
    override fun hashCode(): Int {
        // searchCriteria is left out of the hash
        return viewType.hashCode() + isSkeleton.hashCode() + isShowListNone.hashCode() + isAnimation.hashCode() +
                isSelected.hashCode() + (detailList?.hashCode() ?: 0) + isEditMode.hashCode() + id
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SavedSearchCriteriaItemViewModel> {
        override fun createFromParcel(parcel: Parcel): SavedSearchCriteriaItemViewModel {
            return SavedSearchCriteriaItemViewModel(parcel)
        }

        override fun newArray(size: Int): Array<SavedSearchCriteriaItemViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
