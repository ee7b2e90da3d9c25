/*
 * Category value object that can be built from a database CategoryEntity or from a Parcel, and is
 * written to a Parcel one field at a time. The Parcel constructor must read the fields in the same
 * order that writeToParcel writes them.
 */
package com.lanretix.android.lismobookstore.domain.entity

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import java.io.Serializable

/**
 * カテゴリ
 */
data class Category(
    /** カテゴリID */
    val categoryId: CategoryId,
    /** カテゴリ名 */
    val name: String,
    /** カテゴリ並び順 */
    val order: Int,
    /** セーフサーチ対象かどうか */
    val isIncludedInSafeSearch: Boolean

) : Parcelable, Serializable {
    /** Parcel 経由でデータを受け取る Constructor */
    constructor(parcel: Parcel) : this(
        parcel.readCategoryId(),
        parcel.readString() ?: "",
        parcel.readInt(),
        1 == parcel.readInt()
    )

    /** Entityから生成するための Constructor */
    constructor(entity: Entities.CategoryEntity) : this(
        categoryId = CategoryId(entity.categoryId),
        name = entity.categoryName,
        order = entity.categoryIndex,
        isIncludedInSafeSearch = entity.isIncludeInSafeSearch == 1
    )

    override fun describeContents(): Int = 0

    /**
     * Fields are written as categoryId, name, order, then the safe-search flag as 1 or 0; changing
     * this order without changing the Parcel constructor breaks unparcelling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(categoryId, 0)
        dest.writeString(name)
        dest.writeInt(order)
        dest.writeInt(if (isIncludedInSafeSearch) 1 else 0)
    }

    companion object {
        private fun Parcel.readCategoryId(): CategoryId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                readParcelable(CategoryId::class.java.classLoader, CategoryId::class.java)
            } else {
                (readParcelable<CategoryId>(CategoryId::class.java.classLoader))
            } ?: CategoryId(0) // nullの場合はデフォルト値を使用

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            // CREATOR is the static field Android looks up to rebuild a Category from a Parcel.
            override fun createFromParcel(source: Parcel): Category {
                return Category(source)
            }

            override fun newArray(size: Int): Array<Category?> {
                return arrayOfNulls(size)
            }
        }
    }
}
