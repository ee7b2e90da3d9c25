package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

class Entities {

    data class SimpleTitleEntity(
        @PrimaryKey(autoGenerate = false)
        @ColumnInfo(name = "title_id")
        val titleId: Int?,
        @ColumnInfo(name = "title_name")
        val titleName: String?,
        @ColumnInfo(name = "title_name_read")
        val titleNameRead: String?,
        @ColumnInfo(name = "category_id")
        val categoryId: String?,
        @ColumnInfo(name = "category")
        val category: String?,
        @ColumnInfo(name = "genre")
        val genre: String?,
        @ColumnInfo(name = "author_id")
        val authorId: String?,
        @ColumnInfo(name = "author")
        val author: String?,
        @ColumnInfo(name = "author_read")
        val authorRead: String?,
        @ColumnInfo(name = "publisher")
        val publisher: String?,
        @ColumnInfo(name = "directory_id", defaultValue = "2")
        val shelfId: Int?,
        @ColumnInfo(name = "read_type")
        val readType: Int?,
        @ColumnInfo(name = "private_flg", defaultValue = "0")
        val privateFlg: Int?,
        @ColumnInfo(name = "read_date")
        val readDate: Long?,
        @ColumnInfo(name = "thumbnail_file_uri")
        val thumbnailFileUri: String?,
        @ColumnInfo(name = "collection_id")
        val collectionId: String?,
        @ColumnInfo(name = "is_completed")
        val isCompleted: String?,
        @ColumnInfo(name = "magazine_category_id")
        val magazineCategoryId: String?,
        @ColumnInfo(name = "magazine_category")
        val magazineCategory: String?,
        @ColumnInfo(name = "label_name")
        val labelName: String?,
        @ColumnInfo(name = "magazine_name")
        val magazineName: String?,
        @ColumnInfo(name = "follow_status")
        val followStatus: Int?,
        @ColumnInfo(name = "is_unlimited")
        val isUnlimited: Int?,
        @ColumnInfo(name = "has_expired_item")
        val hasExpiredItem: Int?,
        @ColumnInfo(name = "org_sales_from")
        val orgSalesFrom: Long?,
        @ColumnInfo(name = "browse_start_time")
        val browseStartTime: Int?,
        @ColumnInfo(name = "purchase_date")
        val purchaseDate: String?,
        @ColumnInfo(name = "purchase_item_count")
        val purchaseItemCount: String?,
        @ColumnInfo(name = "is_all_unlimited")
        val isAllUnlimited: Int?,
        @ColumnInfo(name = "is_all_unlimited_magazine")
        val isAllUnlimitedMagazine: Int?,
        @ColumnInfo(name = "has_unlimited_magazine")
        val hasAnyUnlimitedMagazine: Int?,
        @ColumnInfo(name = "isAvailableForViewing")
        val isAvailableForViewing: Int?,
        @ColumnInfo(name = "isInPlayablePeriod")
        val isInPlayablePeriod: Int?,
        @ColumnInfo(name = "isUnlimitedExpired")
        val isUnlimitedExpired: Int?
    ) : Serializable {
        companion object {
        }
    }

    /**
     * collection_id is the primary key, so there is at most one pending row per collection. A
     * later add or delete for it must replace the row instead of adding a second one.
     */
    @Entity(tableName = StarEntity.TABLE_NAME)
    data class StarEntity(
        @PrimaryKey(autoGenerate = false)
        @ColumnInfo(name = "collection_id")
        val collectionId: String,
        @ColumnInfo(name = "sync_status")
        var syncStatus: Int,
        @ColumnInfo(name = "operation")
        val operation: Int
    ) {
        override fun toString(): String {
            return "Star [collectionId='$collectionId', syncStatus=$syncStatus, operation=$operation]"
        }

        companion object {
            /**
             * Renaming this points Room at a different table, and rows already stored stay behind
             * in the old one unless a migration moves them.
             */
            const val TABLE_NAME = "star_v1"
            const val COLUMN_COLLECTION_ID = "collection_id"
            const val COLUMN_SYNC_STATUS = "sync_status"
            const val COLUMN_OPERATION = "operation"
            /**
             * These values are persisted in the operation column, so changing them makes stored
             * rows read as the other operation.
             */
            const val OPERATION_DELETE = 1
            const val OPERATION_ADD = 0
        }
    }

}
