package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

class Entities {
    /** 閲覧履歴 */
    @Entity(
        tableName = BrowseHistoryEntity.TABLE_NAME, indices = [
            Index(
                value = [BrowseHistoryEntity.COLUMN_AID],
                name = BrowseHistoryEntity.INDEX_AID
            )
        ]
    )
    /**
     * readId is nullable so that a row built with null gets its id assigned by SQLite on insert.
     */
    data class BrowseHistoryEntity(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(
            name = COLUMN_READ_ID,
        )
        val readId: Int?,

        @ColumnInfo(
            name = COLUMN_AID,
        )
        val aId: String?,
        @ColumnInfo(
            name = COLUMN_PLAY_START_DATETIME,
        )
        val playStartDatetime: String?,
        @ColumnInfo(
            name = "play_end_datetime",
        )
        val playEndDatetime: String?,
        @ColumnInfo(
            name = "finish_flag",
        )
        val finishFlag: String?,
        @ColumnInfo(
            name = "file_type",
        )
        val fileType: String?,
        @ColumnInfo(
            name = "store_service_id",
        )
        val storeServiceId: String?
    ) {
        override fun toString(): String {
            return "BrowseHistory [readId= ${readId}aId=$aId, playStartDatetime=$playStartDatetime" +
                ", playEndDatetime=$playEndDatetime, finishFlag=$finishFlag, fileType=$fileType" +
                ", storeServiceId=$storeServiceId]"
        }

        companion object {
            const val INDEX_AID = "browse_history_aid_index"

            /**
             * Table, column and index names are part of the on-device schema. Renaming any of them
             * needs a Room migration for existing databases.
             */
            const val TABLE_NAME = "browse_history_v2"
            const val COLUMN_READ_ID = "browse_history_id"
            const val COLUMN_AID = "aid"
            const val COLUMN_PLAY_START_DATETIME = "play_start_datetime"
            /**
             * finish_flag is a text column, so compare against these strings, not against the
             * numbers 0 and 1.
             */
            const val FINISH_FLAG_READING = "0"
            const val FINISH_FLAG_COMPLETE = "1"

            /**
             * The file_type codes are also stored as text.
             */
            const val FILE_TYPE_ALACARTE = "1" // 単行本
            const val FILE_TYPE_PASS = "2"     // 読み放題本
            const val FILE_TYPE_SAMPLE = "3"   // サンプル
            const val FILE_TYPE_MAGAZINE = "4" // 雑誌本
        }
    }

    /**
     * The id is not generated, so the caller must supply it. file_id is indexed for lookups of a
     * book's annotations.
     */
    @Entity(tableName = AnnotationEntity.TABLE_NAME, indices = [Index(value = [AnnotationEntity.FILE_ID], name = AnnotationEntity.INDEX_FILE_ID)])
    data class AnnotationEntity(
        @ColumnInfo(name = COLUMN_ID)
        @PrimaryKey(autoGenerate = false)
        val id: Long?,

        @ColumnInfo(name = BOOKMARK_TITLE)
        val markuptitle: String?,

        @ColumnInfo(name = ANNO_TYPE)
        val annoType: Int?,

        @ColumnInfo(name = BEGIN_POS, typeAffinity = ColumnInfo.BLOB)
        val beginPos: ByteArray?,

        @ColumnInfo(name = END_POS, typeAffinity = ColumnInfo.BLOB)
        val endPos: ByteArray?,

        @ColumnInfo(name = CREATED_DATE)
        val createdTime: Long?,

        @ColumnInfo(name = UPDATED_DATE)
        val updatedTime: Long?,

        @ColumnInfo(name = BOOKPATH)
        val bookPath: String?,

        @ColumnInfo(name = BOOKS_DB_ID, defaultValue = "0")
        val booksDbId: Int?,

        @ColumnInfo(name = FILE_ID)
        val fileId: String?,

        @ColumnInfo(name = STATUS)
        val status: Int?,

        @ColumnInfo(name = SYNC_FLG)
        val syncFlg: Int?,
    ) {
        companion object {
            const val TABLE_NAME = "annotations_v1"

            const val COLUMN_ID = "_id"
            const val BOOKMARK_TITLE = "markuptitle"
            const val ANNO_TYPE = "anno_type"
            const val BEGIN_POS = "begin_pos"
            const val END_POS = "end_pos"
            const val CREATED_DATE = "created"
            const val UPDATED_DATE = "updated"
            const val BOOKPATH = "bookpath"
            const val BOOKS_DB_ID = "books_db_id"
            const val FILE_ID = "file_id"
            const val STATUS = "status"
            const val SYNC_FLG = "sync_flg"

            const val INDEX_FILE_ID = "annotations_fileid_index"

            /**
             * Values for syncFlg.
             */
            const val SYNC_NG = 0
            const val SYNC_OK = 1
        }
    }

    /** カテゴリ */
    @Entity(
        tableName = CategoryEntity.TABLE_NAME,
    )
    /**
     * categoryId is not generated and comes from categoryList.
     */
    data class CategoryEntity(
        @PrimaryKey(autoGenerate = false)
        @ColumnInfo(
            name = COLUMN_CATEGORY_ID,
        )
        val categoryId: Int,

        @ColumnInfo(
            name = COLUMN_CATEGORY_NAME,
        )
        val categoryName: String,

        @ColumnInfo(
            name = COLUMN_CATEGORY_INDEX,
        )
        val categoryIndex: Int,

        @ColumnInfo(
            name = COLUMN_IS_INCLUDED_IN_SAFE_SEARCH,
        )
        val isIncludeInSafeSearch: Int
    ) {
        override fun toString(): String {
            return "Category [categoryId=$categoryId, categoryName='$categoryName', categoryIndex=$categoryIndex" +
                ", isIncludeInSafeSearch=$isIncludeInSafeSearch]"
        }

        companion object {
            const val TABLE_NAME = "category_v1"
            const val COLUMN_CATEGORY_ID = "category_id"
            const val COLUMN_CATEGORY_NAME = "category_name"
            const val COLUMN_CATEGORY_INDEX = "category_index"
            const val COLUMN_IS_INCLUDED_IN_SAFE_SEARCH = "is_included_in_safe_search"

            /**
             * Values for is_included_in_safe_search. Only 1 keeps a category visible under safe
             * search.
             */
            const val EXCLUDED_IN_SAFE_SEARCH = 0
            const val INCLUDED_IN_SAFE_SEARCH = 1

            /**
             * Fixed seed rows. Ids 9 and 11 to 13 are the only ones excluded from safe search.
             * categoryIndex takes each value from 0 to 11 exactly once, so no two rows share an
             * index.
             */
            val categoryList: List<CategoryEntity> = mutableListOf(
                CategoryEntity(1, "ビジネス", 7, INCLUDED_IN_SAFE_SEARCH),
                CategoryEntity(2, "趣味・実用", 6, INCLUDED_IN_SAFE_SEARCH),
                CategoryEntity(3, "小説", 3, INCLUDED_IN_SAFE_SEARCH),
                CategoryEntity(4, "雑誌", 5, INCLUDED_IN_SAFE_SEARCH),
                CategoryEntity(5, "コミック", 0, INCLUDED_IN_SAFE_SEARCH),
                CategoryEntity(6, "女性コミック", 1, INCLUDED_IN_SAFE_SEARCH),
                CategoryEntity(7, "男性コミック", 2, INCLUDED_IN_SAFE_SEARCH),
                CategoryEntity(8, "ラノベ", 4, INCLUDED_IN_SAFE_SEARCH),
                CategoryEntity(9, "BL", 8, EXCLUDED_IN_SAFE_SEARCH),
                CategoryEntity(11, "グラビア", 11, EXCLUDED_IN_SAFE_SEARCH),
                CategoryEntity(12, "女性オトナ", 9, EXCLUDED_IN_SAFE_SEARCH),
                CategoryEntity(13, "男性オトナ", 10, EXCLUDED_IN_SAFE_SEARCH),
            )
        }
    }
    
}
