/*
 * Defines the Room schema of the local store database as entity classes nested in one holder. Each
 * class pairs @ColumnInfo fields with companion constants for its table, column and index names
 * and for the codes its flag columns hold. SimpleTitleEntity and SearchResultTitleEntity carry no
 * @Entity and describe result rows, and SimpleTitleEntity's companion adds SQL fragments that
 * expect :today and :memberStatus bind parameters. ItemEntity also turns file paths into a
 * symbolic "internalSD:" or "externalSD:" form and back through StorageRepositoryImpl. Several
 * entities hand-write equals and hashCode, and three typealiases at the end expose nested classes
 * at package level.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.model.ReproPushInfoId
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import java.io.Serializable

/**
 * This class contains all entities for the lismobookstore database
 * Holder only: nested classes here are not inner, so they carry no reference to an Entities
 * instance, and serializing one does not require this class to be Serializable.
 * Plain holder for Room entities. TitleEntity is nested, not inner, so Room can build it without
 * an Entities instance.
 *
 * ***SQL Data types***<br/>
 * INTEGER:nullable Int, Long, Boolean<br/>
 * REAL:Float, Double<br/>
 * TEXT:nullable String<br/>
 * BLOB:ByteArray
 */
class Entities {
    /**
     * Shared helpers and constants reachable as Entities.X without an instance; none of them
     * touches a table.
     */
    companion object {
        /**
         * Upper bound of 3 selected categories; no code in this class reads it, so the limit holds
         * only where calling code checks it.
         */
        const val MAX_SELECTED_CATEGORY_COUNT = 3
        /**
         * Sentinel id text. It is an ordinary String, so code must compare it with == (equals),
         * and a real id spelled "invalid" could not be told apart from it.
         */
        const val INVALID_ID = "invalid"
        /**
         * Splits on every comma with no trimming or escaping: "a,b" gives [a, b], "a, b" gives [a,
         * " b"], and "a,,b" keeps an empty middle element. An empty input gives a one-element list
         * holding "", not an empty list.
         */
        fun convertStringToStringList(str: String): List<String> {
            return str.split(",")
        }

        /**
         * Inverse of convertStringToStringList: [x, y] becomes "x,y". An element that itself
         * contains a comma comes back as two elements after a split, and an empty list becomes "",
         * which splits back to [""].
         */
        fun convertStringListToString(stringList: List<String>): String {
            return stringList.joinToString(",")
        }
    }

    /** 閲覧履歴 */
    @Entity(
        tableName = BrowseHistoryEntity.TABLE_NAME, indices = [
            Index(
                value = [BrowseHistoryEntity.COLUMN_AID],
                name = BrowseHistoryEntity.INDEX_AID
            )
        ]
    )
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
        /**
         * Log text listing all seven columns in declaration order, with null fields shown as
         * "null".
         */
        override fun toString(): String {
            return "BrowseHistory [readId= ${readId}aId=$aId, playStartDatetime=$playStartDatetime" +
                ", playEndDatetime=$playEndDatetime, finishFlag=$finishFlag, fileType=$fileType" +
                ", storeServiceId=$storeServiceId]"
        }

        companion object {
            const val INDEX_AID = "browse_history_aid_index"

            const val TABLE_NAME = "browse_history_v2"
            const val COLUMN_READ_ID = "browse_history_id"
            const val COLUMN_AID = "aid"
            const val COLUMN_PLAY_START_DATETIME = "play_start_datetime"
            /**
             * finish_flag codes are the strings "0" (reading) and "1" (complete), matching the
             * String? type of the field.
             */
            const val FINISH_FLAG_READING = "0"
            const val FINISH_FLAG_COMPLETE = "1"

            /**
             * file_type codes, again strings "1" to "4" stored in the TEXT column file_type.
             */
            const val FILE_TYPE_ALACARTE = "1" // 単行本
            const val FILE_TYPE_PASS = "2"     // 読み放題本
            const val FILE_TYPE_SAMPLE = "3"   // サンプル
            const val FILE_TYPE_MAGAZINE = "4" // 雑誌本
        }
    }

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
        /**
         * Table, column and index names for annotations_v1, plus the two values that sync_flg
         * holds.
         */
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

            /**
             * Non-unique index over file_id, so many annotations may belong to one file.
             */
            const val INDEX_FILE_ID = "annotations_fileid_index"

            /**
             * sync_flg values: 0 (SYNC_NG) and 1 (SYNC_OK); a null syncFlg matches neither
             * constant.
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
     * Category rows keyed by a fixed, caller-chosen categoryId. All four fields are non-null, so
     * every insert must supply a name, a display position (categoryIndex) and a safe-search flag
     * of 0 or 1.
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
        /**
         * Log text; the name is wrapped in single quotes so leading or trailing spaces stay
         * visible.
         */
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
             * Values stored in is_included_in_safe_search.
             */
            const val EXCLUDED_IN_SAFE_SEARCH = 0
            const val INCLUDED_IN_SAFE_SEARCH = 1

            /**
             * Built-in category rows. The ids skip 10, so an id is not a list position;
             * categoryIndex gives the display position instead and runs 0 to 11 with no repeats,
             * e.g. id 5 has index 0 and id 1 has index 7. Ids 9, 11, 12 and 13 carry
             * EXCLUDED_IN_SAFE_SEARCH. The property is typed List, so callers cannot add to it
             * without a cast, and editing this list does not change rows already stored.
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

    /**
     * Directory rows. id is a non-null Int with autoGenerate, so Room treats id 0 as unset and
     * assigns a new id on insert; id and order are var so an assigned id or a new order can be set
     * on the same object.
     */
    @Entity(tableName = DirectoryEntity.TABLE_NAME)
    data class DirectoryEntity(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = COLUMN_DIRECTORY_ID) var id: Int,
        @ColumnInfo(name = COLUMN_DISPLAY_ORDER) var order: Int,
        @ColumnInfo(name = COLUMN_VERSION) val version: Int
    ) {
        /**
         * Names for directories_v1; display_order holds the order field and version the version
         * field.
         */
        companion object {
            const val TABLE_NAME = "directories_v1"
            const val COLUMN_DIRECTORY_ID = "directory_id"
            const val COLUMN_DISPLAY_ORDER = "display_order"
            const val COLUMN_VERSION = "version"
        }
    }

    /**
     * Composite primary key: a collection may sit in many directories, but each pair of
     * directory_id and collection_id appears at most once; inserting the same pair again hits the
     * key constraint and is settled by the DAO's conflict strategy.
     */
    @Entity(
        tableName = DirectoryTitleRelationEntity.TABLE_NAME,
        primaryKeys = [
            DirectoryTitleRelationEntity.COLUMN_DIRECTORY_ID,
            DirectoryTitleRelationEntity.COLUMN_COLLECTION_ID
        ]
    )
    /**
     * Links a directory to a title collection. The hand-written equals and hashCode cover exactly
     * the two primary-key fields, so equal objects stand for the same row.
     */
    data class DirectoryTitleRelationEntity(
        @ColumnInfo(name = COLUMN_DIRECTORY_ID) val directoryId: Int,
        @ColumnInfo(name = COLUMN_COLLECTION_ID) val collectionId: String
    ) {
        companion object {
            const val TABLE_NAME = "directory_title_relation_v1"
            const val COLUMN_DIRECTORY_ID = "directory_id"
            const val COLUMN_COLLECTION_ID = "collection_id"
        }

        /**
         * Log text with the collection id in single quotes.
         */
        override fun toString(): String {
            return "DirectoryTitleRelation [directoryId=" + directoryId + ", collectionId='" + collectionId + '\'' + ']'
        }

        /**
         * Value equality over both key fields; null or any other type fails the is-check and
         * returns false.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DirectoryTitleRelationEntity) return false

            if (directoryId != other.directoryId) return false
            if (collectionId != other.collectionId) return false

            return true
        }

        /**
         * Combines the two fields with multiplier 31: directoryId 3 and collectionId "c" (hash 99)
         * give 31 * 3 + 99 = 192.
         */
        override fun hashCode(): Int {
            var result = directoryId
            result = 31 * result + collectionId.hashCode()
            return result
        }
    }

    @Entity(
        tableName = DirectoryCategoryRelationEntity.TABLE_NAME,
        primaryKeys = [
            DirectoryCategoryRelationEntity.COLUMN_DIRECTORY_ID,
            DirectoryCategoryRelationEntity.COLUMN_CATEGORY_ID
        ]
    )
    /**
     * Links a directory to a category; equals and hashCode use exactly the two key fields.
     */
    data class DirectoryCategoryRelationEntity(
        @ColumnInfo(name = COLUMN_DIRECTORY_ID) val directoryId: Int,
        @ColumnInfo(name = COLUMN_CATEGORY_ID) var categoryId: Int
    ) {
        companion object {
            const val TABLE_NAME = "directory_category_relation_v1"
            const val COLUMN_DIRECTORY_ID = "directory_id"
            const val COLUMN_CATEGORY_ID = "category_id"
        }

        override fun toString(): String {
            return "DirectoryCategoryRelation [directoryId=" + directoryId + ", categoryId=" + categoryId + ']'
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DirectoryCategoryRelationEntity) return false
            if (directoryId != other.directoryId) return false
            if (categoryId != other.categoryId) return false
            return true
        }

        /**
         * directoryId 2 and categoryId 5 give 31 * 2 + 5 = 67.
         */
        override fun hashCode(): Int {
            var result = directoryId
            result = 31 * result + categoryId
            return result
        }
    }

    /**
     * The primary key is (directory_id, keyword) only, so one directory cannot hold the same
     * keyword twice with different keyword_kind values; the kind is an ordinary column.
     */
    @Entity(
        tableName = DirectoryKeywordRelationEntity.TABLE_NAME,
        primaryKeys = [
            DirectoryKeywordRelationEntity.COLUMN_DIRECTORY_ID,
            DirectoryKeywordRelationEntity.COLUMN_KEYWORD
        ]
    )
    /**
     * equals and hashCode include keywordKind, so two objects with the same key but different
     * kinds are unequal in memory while mapping to the same row.
     */
    data class DirectoryKeywordRelationEntity(
        @ColumnInfo(name = COLUMN_DIRECTORY_ID) val directoryId: Int,
        @ColumnInfo(name = COLUMN_KEYWORD) var keyword: String,
        @ColumnInfo(name = COLUMN_KEYWORD_KIND) var keywordKind: Int = KEYWORD_KIND_INCLUDE
    ) {
        companion object {
            const val TABLE_NAME = "directory_keyword_relation_v1"
            const val COLUMN_DIRECTORY_ID = "directory_id"
            const val COLUMN_KEYWORD = "keyword"
            const val COLUMN_KEYWORD_KIND = "keyword_kind"
            /**
             * Default kind for new relations and the only kind value declared here.
             */
            const val KEYWORD_KIND_INCLUDE = 0
        }

        override fun toString(): String {
            return "DirectoryKeywordRelation [directoryId=" + directoryId + ", keyword='" + keyword + '\'' + ", keywordKind=" + keywordKind + ']'
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DirectoryKeywordRelationEntity) return false

            if (directoryId != other.directoryId) return false
            if (keyword != other.keyword) return false
            if (keywordKind != other.keywordKind) return false

            return true
        }

        /**
         * directoryId 1, keyword "a" (hash 97) and kind 0 give (31 * 1 + 97) * 31 + 0 = 3968.
         */
        override fun hashCode(): Int {
            var result = directoryId
            result = 31 * result + keyword.hashCode()
            result = 31 * result + keywordKind
            return result
        }
    }

    @Entity(tableName = DirectoryUpdateEntity.TABLE_NAME)
    data class DirectoryUpdateEntity(
        @PrimaryKey(autoGenerate = false)
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_DIRECTORY_ID)
        var id: Int? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_SHELF_UUID)
        var shelf_uuid: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_UPDATE_KIND)
        var update_kind: Int? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_NAME)
        var name: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_IS_LOCKED)
        var lockStatus: Int? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_DIRECTORY_FILTER_READING_STATUS)
        var directory_filter_reading_status: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_DIRECTORY_FILTER_DOWNLOAD_STATUS)
        var directory_filter_download_status: Int? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_KIND)
        var kind: Int? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_ADD_TITLE_ARRAY)
        var add_title_array: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_DELETE_TITLE_ARRAY)
        var delete_title_array: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_FILTER_KEYWORD_ARRAY)
        var filter_keyword_array: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_FILTER_EXCLUDE_KEYWORD_ARRAY)
        var filter_exclude_keyword_array: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_FILTER_CATEGORY_ID_ARRAY)
        var filter_category_id_array: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_FILTER_EXTRA)
        var filter_extra: Int? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_DISPLAY_ORDER)
        var display_order: Int? = null,
    ) {
        // Leaves out delete_title_array and display_order
        override fun toString(): String {
            // lockStatus is printed under its column label is_locked rather than its property
            // name.
            return "DirectoryUpdate [id=" + id + ", shelf_uuid=" + shelf_uuid + ", update_kind=" + update_kind +
                ", name=" + name + ", is_locked=" + lockStatus + ", directory_filter_reading_status=" +
                directory_filter_reading_status + ", directory_filter_download_status=" +
                directory_filter_download_status + ", kind=" + kind + ", add_title_array=" + add_title_array +
                ", filter_keyword_array=" + filter_keyword_array + ", filter_exclude_keyword_array=" +
                filter_exclude_keyword_array + ", filter_category_id_array=" + filter_category_id_array +
                ", filter_extra=" + filter_extra + "]"
        }

        companion object {
            const val TABLE_NAME = "directory_update_v1"

            /**
             * This table's key column is named "id", unlike the "directory_id" column of the other
             * directory tables.
             */
            const val COLUMN_DIRECTORY_ID = "id"
            const val COLUMN_SHELF_UUID = "shelf_uuid"
            const val COLUMN_UPDATE_KIND = "update_kind"
            const val COLUMN_NAME = "name"
            const val COLUMN_IS_LOCKED = "is_locked"
            const val COLUMN_DIRECTORY_FILTER_READING_STATUS = "directory_filter_reading_status"
            const val COLUMN_DIRECTORY_FILTER_DOWNLOAD_STATUS = "directory_filter_download_status"
            const val COLUMN_KIND = "kind"
            const val COLUMN_ADD_TITLE_ARRAY = "add_title_array"
            const val COLUMN_DELETE_TITLE_ARRAY = "delete_title_array"
            const val COLUMN_FILTER_KEYWORD_ARRAY = "filter_keyword_array"
            const val COLUMN_FILTER_EXCLUDE_KEYWORD_ARRAY = "filter_exclude_keyword_array"
            const val COLUMN_FILTER_CATEGORY_ID_ARRAY = "filter_category_id_array"
            const val COLUMN_FILTER_EXTRA = "filter_extra"
            const val COLUMN_DISPLAY_ORDER = "display_order"
        }
    }

    /**
     * download list entity
     * @param downloadId downloadList ID
     * @param productsId product ID
     * @param divisionId division ID
     * @param errCode error code
     * @param dlProgress progress
     * @param dlStatus download status
     * @param titleName product title
     * @param author product author
     * @param fileSize product file size
     * @param itemId item ID
     * @param listType list type
     * @param dlCompleteTime download complete time
     * @param downloadOrder download order
     * @param fileId product file ID
     * @param exMsg extra message
     * @constructor Create download list entity
     */
    @Entity(tableName = DownloadListEntity.TABLE_NAME,
        indices = [
            Index(value = [DownloadListEntity.COLUMN_ITEM_ID],
                name = DownloadListEntity.INDEX_ITEM_ID),
            Index(value = [DownloadListEntity.COLUMN_FILE_ID],
                name = DownloadListEntity.INDEX_FILE_ID)
        ])
    /**
     * Download queue rows. downloadId is supplied by the caller, and item_id and file_id are each
     * indexed for lookups. dlStatus is the only var field, so a loaded row's status can be changed
     * and written back while the other fields stay as read.
     */
    data class DownloadListEntity(
        @ColumnInfo(name = COLUMN_DOWNLOAD_ID)
        @PrimaryKey(autoGenerate = false) val downloadId: Int?,

        @ColumnInfo(name = "products_id") val productsId: String?,
        @ColumnInfo(name = "division_id") val divisionId: Int?,
        @ColumnInfo(name = "err_code") val errCode: Int?,
        @ColumnInfo(name = "dl_progress") val dlProgress: Int?,
        @ColumnInfo(name = COLUMN_DL_STATUS) var dlStatus: Int?,
        @ColumnInfo(name = "title_name") val titleName: String?,

        @ColumnInfo(name = "author") val author: String?,
        @ColumnInfo(name = "file_size") val fileSize: Long?,
        @ColumnInfo(name = COLUMN_ITEM_ID) val itemId: Long?,
        @ColumnInfo(name = "list_type") val listType: Int?,
        @ColumnInfo(name = "download_complete_time") val dlCompleteTime: Long?,
        @ColumnInfo(name = "download_order") val downloadOrder: Int?,
        @ColumnInfo(name = COLUMN_FILE_ID) val fileId: String?,

        @ColumnInfo(name = "ex_msg") val exMsg: String?
    ) {
        /** dlCompleteTime is not part of the text */
        override fun toString(): String {
            return "DownloadList [downloadId=$downloadId, productsId=$productsId, divisionId=$divisionId" +
                ", itemId=$itemId, errCode=$errCode, dlProgress=$dlProgress, dlStatus=$dlStatus" +
                ", titleName=$titleName, author=$author, fileSize=$fileSize, listType=$listType" +
                ", downloadOrder=$downloadOrder, fileId=$fileId, exMsg=$exMsg]"
        }

        /**
         * Status codes 0 to 5 stored in dl_status, plus the names the annotations above use.
         */
        companion object {
			/** table name for [DownloadListEntity] */
            const val TABLE_NAME = "download_list_v1"
            /** index name for column [COLUMN_ITEM_ID] */
            const val INDEX_ITEM_ID = "download_list_itemid_index"
            /** index name for column [COLUMN_FILE_ID] */
            const val INDEX_FILE_ID = "download_list_fileid_index"

            /** 0: download wait status */
            const val DL_STATUS_WAIT = 0
            /** 1: downloading status */
            const val DL_STATUS_DOWNLOADING = 1
            /** 2: download error status */
            const val DL_STATUS_ERROR = 2
            /** 3: wait download for WI-FI status */
            const val DL_STATUS_WAIT_WIFI = 3
            /** 4: wait download for retry status */
            const val DL_STATUS_WAIT_RETRY = 4
            /** 5: none status */
            const val DL_STATUS_NONE = 5

            /** download ID */
            const val COLUMN_DOWNLOAD_ID = "downloadlist_id"
            /** download status */
            const val COLUMN_DL_STATUS = "dl_status"
            /** item ID */
            const val COLUMN_ITEM_ID = "item_id"
            /** Contents file ID */
            const val COLUMN_FILE_ID = "file_id"
        }
    }

    /**
     * item entity
     * @property itemId item ID
     * @property titleId title ID
     * @property productsId products ID
     * @property divisionId division ID
     * @property viewerType viewer type
     * @property fileSize file size
     * @property contentsName contents name
     * @property contentsNameRead contents name read
     * @property author author
     * @property authorRead author read
     * @property renewableLimitedPeriod renewable limited period
     * @property renewableLimitedTerm renewable limited term
     * @property renewableLimitedNumber renewable limited number
     * @property downloadTime download time
     * @property browseStartTime viewing time
     * @property readType read type
     * @property subscriptionFlg subscription flag
     * @property sampleFlg sample flag
     * @property downloadStatus download status
     * @property coverImage thumbnail
     * @property filePath save file name
     * @property views views
     * @property renewableViews renewable views
     * @property performanceInfo performance info
     * @property shortDescription short description
     * @property privateFlg privateFlag
     * @property kdrFmtType kdr format type
     * @property unPurchaseFlg un purchase flag
     * @property iid iid
     * @property fileId file ID
     * @property formatId format ID
     * @constructor Create item entity
     */
    @Entity(tableName = ItemEntity.TABLE_NAME,
            indices = [
                Index(
                    value = [ItemEntity.COLUMN_COLLECTION_ID],
                    name = ItemEntity.INDEX_COLLECTION_ID
                ),
                Index(
                    value = [ItemEntity.COLUMN_AID],
                    name = ItemEntity.INDEX_AID
                )
            ])
    /**
     * Rows live in table "item_v1". collection_id and aid are indexed, so lookups by those columns
     * avoid a full scan.
     * Both indexes are non-unique, so many items may share a collection_id or an aid. Renaming the
     * table or an index changes the schema and needs a Room migration.
     * Room checks these index names against the database schema when it opens, so renaming one
     * needs a migration.
     * Only itemId and the fields up to filePath have Kotlin defaults; views and the fields after it
     * must always be passed. The defaultValue entries set SQL column defaults: sample_flg 0,
     * performance_info -1 (PERFORMANCE_INFO_DEFAULT), private_flg 0 (NON_DOWNLOAD_ONLY) and
     * un_purchase_flg 2 (PURCHASE_STATUS_UNDONE). Room's generated insert binds every field, so a
     * null written from this class stores NULL, not these defaults. Serializable carries coverImage's whole byte
     * array along with the object.
     * There is no explicit serialVersionUID, so adding, removing or retyping a field changes the
     * computed one, and instances serialized before the change no longer deserialize. Every field
     * type must stay Serializable; ByteArray, String and the boxed numbers are.
     */
    data class ItemEntity(
        @PrimaryKey(autoGenerate = false)
        @ColumnInfo(name = "item_id")
        val itemId: Int? = null,
        @ColumnInfo(name = "title_id")
        val titleId: Int? = null,
        @ColumnInfo(name = "products_id")
        val productsId: String? = null,
        @ColumnInfo(name = "division_id")
        val divisionId: Int? = null,
        @ColumnInfo(name = "viewer_type")
        val viewerType: String? = null,
        @ColumnInfo(name = "file_size")
        val fileSize: Int? = null,
        @ColumnInfo(name = "contents_name")
        val contentsName: String? = null,
        @ColumnInfo(name = "contents_name_read")
        val contentsNameRead: String? = null,
        @ColumnInfo(name = "author")
        val author: String? = null,
        @ColumnInfo(name = "author_read")
        val authorRead: String? = null,
        @ColumnInfo(name = "renewable_limited_period")
        val renewableLimitedPeriod: Int? = null,
        @ColumnInfo(name = "renewable_limited_term")
        val renewableLimitedTerm: Int? = null,
        @ColumnInfo(name = "renewable_limited_number")
        val renewableLimitedNumber: Int? = null,
        @ColumnInfo(name = "download_time")
        val downloadTime: Long? = null,
        @ColumnInfo(name = "browse_start_time")
        val browseStartTime: Long? = null,
        @ColumnInfo(name = "read_type")
        val readType: Int? = null,
        @ColumnInfo(name = "subscription_flg")
        val subscriptionFlg: Int? = null,
        @ColumnInfo(name = "sample_flg", defaultValue = "0")
        val sampleFlg: Int? = null,
        @ColumnInfo(name = "download_status")
        var downloadStatus: Int? = null,
        @ColumnInfo(name = "cover_image")
        val coverImage: ByteArray? = null,
        @ColumnInfo(name = "file_path")
        var filePath: String? = null,
        @ColumnInfo(name = "views")
        val views: Int?,
        @ColumnInfo(name = "renewable_views")
        val renewableViews: Int?,
        /**
         * A defaultValue sets only the SQL column default. It applies to rows written by raw SQL
         * or to a column added by a migration. Room's own inserts write every column, so a null
         * field is stored as NULL, not as the default.
         * As with sample_flg, -1 applies only to rows written without this column, not to entities
         * built in code.
         */
        @ColumnInfo(name = "performance_info", defaultValue = "-1")
        val performanceInfo: Int?,
        @ColumnInfo(name = "short_description")
        val shortDescription: String?,
        @ColumnInfo(name = "private_flg", defaultValue = "0")
        var privateFlg: Int?,
        @ColumnInfo(name = "kdr_fmt_type")
        val kdrFmtType: Int?,
        @ColumnInfo(name = "un_purchase_flg", defaultValue = "2")
        val unPurchaseFlg: Int?,
        @ColumnInfo(name = "iid")
        val iid: String?,
        @ColumnInfo(name = "file_id")
        val fileId: String?,
        @ColumnInfo(name = "format_id")
        val formatId: String?,
        @ColumnInfo(name = "contents_update_time")
        val contentsUpdateTime: String?,
        @ColumnInfo(name = "has_sample")
        val hasSample: Int?,
        @ColumnInfo(name = "is_available")
        val isAvailable: Int?,
        @ColumnInfo(name = "is_unlimited")
        val isUnlimited: Int?,
        @ColumnInfo(name = "aid")
        val aid: String?,
        @ColumnInfo(name = "genre_id")
        val genreId: String?,
        @ColumnInfo(name = "genre_name")
        val genreName: String?,
        @ColumnInfo(name = "collection_index")
        val collectionIndex: Int?,
        @ColumnInfo(name = "is_adult")
        val isAdult: Int?,
        @ColumnInfo(name = "magazine_name")
        val magazineName: String?,
        @ColumnInfo(name = "publisher_name")
        val publisherName: String?,
        @ColumnInfo(name = "thumbnail_file_uri")
        val thumbnailFileUri: String?,
        @ColumnInfo(name = "env_device_count")
        val envDeviceCount: Int?,
        @ColumnInfo(name = "env_download_term")
        val envDownloadTerm: Int?,
        @ColumnInfo(name = "env_unlimited_expire_at")
        val envUnlimitedExpireAt: Int?,
        @ColumnInfo(name = "env_unlimited_term")
        val envUnlimitedTerm: Int?,
        @ColumnInfo(name = "is_env_unlimited")
        val isEnvUnlimited: Int?,
        @ColumnInfo(name = "author_id")
        val authorId: String?,
        @ColumnInfo(name = "collection_id")
        val collectionId: String?,
        @ColumnInfo(name = "device_id")
        val deviceId: String?,
        @ColumnInfo(name = "is_magazine_unlimited")
        val isMagazineUnlimited: Int?,
        @ColumnInfo(name = "license_type", defaultValue="0")
        val licenseType: Int?,
        @ColumnInfo(name = "price", defaultValue = "-1")
        val price: Int?,
        @ColumnInfo(name = "category_id")
        val categoryId: Int?,
        @ColumnInfo(name = "category_name")
        val categoryName: String?,
        @ColumnInfo(name = "env_expire_at")
        val envExpireAt: String?,
        @ColumnInfo(name = "unlimited_play_end_at")
        val unlimitedPlayEndAt: String?,
        @ColumnInfo(name = "pay_aid")
        val payAid: String?,
        @ColumnInfo(name = "unlimited_from")
        val unlimitedFrom: String?,
        @ColumnInfo(name = "unlimited_to")
        val unlimitedTo: String?,
        @ColumnInfo(name = "org_sales_from", defaultValue = "-1")
        val orgSalesFrom: Long?,
        @ColumnInfo(name = "discounted_price")
        val discountedPrice: Int?,
        @ColumnInfo(name = "discounted_at")
        val discountedAt: String?,
        @ColumnInfo(name = "discounted_from")
        val discountedFrom: String?,
        @ColumnInfo(name = "purchase_date")
        val purchaseDate: String?,
        @ColumnInfo(name = "label_name")
        val labelName: String?,
        @ColumnInfo(name = "is_trial_increased")
        val isTrialIncreased: Int?,
        @ColumnInfo(name = "is_download_only")
        val isDownloadOnly: Int?,
        @ColumnInfo(name = "is_validated")
        val isValidated: Int?,
        @ColumnInfo(name = "sales_from")
        val salesFrom: String?,
        @ColumnInfo(name = "sales_to")
        val salesTo: String?,
        @ColumnInfo(name = "sales_stop_from")
        val salesStopFrom: String?,
        @ColumnInfo(name = "sales_stop_to")
        val salesStopTo: String?,
        @ColumnInfo(name = "unlimited_only")
        val unlimitedOnly: Int?
    ) : Serializable {

        // Names and value codes for item_v1. Several value codes share numbers across meanings
        // (SHELF and PRODUCT are both 0, and many flags use 1 and 2), so a number read from a
        // column has meaning only together with the column it came from.
        companion object {
            /** table name of item */
            const val TABLE_NAME = "item_v1"

            /** index name of collection_id */
            const val INDEX_COLLECTION_ID = "item_collectionid_index"

            /** index name of aid */
            const val INDEX_AID = "item_aid_index"

            /** Item id */
            const val COLUMN_ITEM_ID = "item_id"
            /** Title id */
            const val COLUMN_TITLE_ID = "title_id"
            /** Products id */
            const val COLUMN_PRODUCTS_ID = "products_id"
            /** Division id */
            const val COLUMN_DIVISION_ID = "division_id"
            /** Viewer type */
            const val VIEWER_TYPE = "viewer_type"
            /** File size */
            const val COLUMN_FILE_SIZE = "file_size"

            /** Contents name */
            const val COLUMN_CONTENTS_NAME = "contents_name"
            /** Contents name read */
            const val COLUMN_CONTENTS_NAME_READ = "contents_name_read"
            /** Cover image */
            const val COLUMN_COVER_IMAGE = "cover_image"
            /** Author */
            const val COLUMN_AUTHOR = "author"
            /** Author read */
            const val COLUMN_AUTHOR_READ = "author_read"

            /** Download time */
            const val DOWNLOAD_TIME = "download_time"
            /** Browse start time */
            const val BROWSE_START_TIME = "browse_start_time"
            /** Contents update time */
            const val CONTENTS_UPDATE_TIME = "contents_update_time"
            /** Read type */
            const val COLUMN_READ_TYPE = "read_type"
            /** Subscription flag */
            const val COLUMN_SUBSCRIPTION_FLG = "subscription_flg"
            /** Sample flag */
            const val COLUMN_SAMPLE_FLG = "sample_flg"
            /** Download status */
            const val COLUMN_DOWNLOAD_STATUS = "download_status"
            /** sample_flg value definition: not for sale */
            const val NOT_FOR_SALE = 0

            /** I-FLAG value definition: non-adult  */
            const val NON_ADULT = 0
            /** I-FLAG value definition: adult  */
            const val ADULT = 1

            /** READ value definition: regular purchase contents  */
            const val SALE = 1

            /** sample_flg value definition: promotion only  */
            const val PROMOTION_ONLY = 1

            /** aid value definition: store sample  */
            const val STORE_SAMPLE = 1

            /** auto_distribution_type value definition : non-subscription(sample)  */
            const val AUTO_DISTRIBUTION_SAMPLE = 2

            /** auto_distribution_type value definition : non-subscription(other)  */
            const val AUTO_DISTRIBUTION_RECOMMEND = 3

            /**divide model value definition: a la carte  */
            const val A_LA_CARTE = 1

            /** divide model value definition: Comprehensive  */
            const val COMPREHENSIVE = 2

            /** divide model value definition: SHELF  */
            const val SHELF = 0
            /** divide model value definition: product  */
            const val PRODUCT = 0
            /** product_type value definition: Library  */
            const val LIBRARY = 1

            /** read_flg value definition: unread  */
            const val UNREAD = 0
            /** read_flg value definition: reading  */
            const val READING = 1
            /** read_flg value definition: read  */
            const val READ = 2

            /** Original channel separation: A la carte and comprehensive */
            const val A_LA_CARTE_AND_COMPREHENSIVE = 3

            /** Original channel separation: a la carte and magazine */
            const val A_LA_CARTE_AND_MAGAZINE = 5

            /** Original channel separation: Comprehensive and magazine */
            const val COMPREHENSIVE_AND_MAGAZINE = 6

            /** Original channel separation: A la carte , Comprehensive and magazine */
            const val A_LA_CARTE_AND_COMPREHENSIVE_AND_MAGAZINE = 7

            /** is_env_unlimited value definition: unlimited item  */
            const val UNLIMITED = 1

            /** is_env_unlimited value definition: non unlimited item  */
            const val NOT_UNLIMITED = 0

            /** download status value definition: download incomplete  */
            const val DOWNLOAD_INCOMPLETE = 1
            /** 0 value definition: download completion */
            const val DOWNLOAD_COMPLETION = 0

            /** subscription value definition: non-subscription  */
            const val NON_SUBSCRIPTION = 1
            /** subscription value definition: subscription */
            const val SUBSCRIPTION = 0

            /** purchase status value definition: order incomplete  */
            const val PURCHASE_STATUS_UNDONE = 2
            /** purchase status value definition: order completion */
            const val PURCHASE_STATUS_DONE = 1
            /** Only item info completion */
            const val ONLY_ITEM_INFO_COMPLETION = 2
            /** KDR_MNH_HEADER */
            const val KDR_MNH_HEADER_READ_COMPLETION = 3

            /** download only value definition: download only */
            const val DOWNLOAD_ONLY = 1
            /** download only value definition: none */
            const val NON_DOWNLOAD_ONLY = 0

            /** is_magazine_unlimited value definition: unlimited magazine */
            const val MAGAZINE_UNLIMITED = 1
            /** is_magazine_unlimited value definition: none */
            const val NOT_MAGAZINE_UNLIMITED = 0
            /** 4: magazine */
            const val MAGAZINE = 4
            /** Default value for org_sales_from */
            const val ORG_SALES_FROM_DEFAULT = -1
            /** Default value for price */
            const val PRICE_DEFAULT = -1
            /** Default value for performance_info */
            const val PERFORMANCE_INFO_DEFAULT = -1
            /** unlimited_only value definition: unlimited only */
            const val UNLIMITED_ONLY = 1

            /** column name of is_magazine_unlimited */
            const val COLUMN_IS_MAGAZINE_UNLIMITED  = "is_magazine_unlimited"
            /** flg of is_magazine_unlimited for unlimited */
            const val IS_MAGAZINE_UNLIMITED_UNLIMITED = 1
            /** flg of is_magazine_unlimited for not unlimited */
            const val IS_MAGAZINE_UNLIMITED_NOT_UNLIMITED = 0

            /** file_path */
            const val FILE_PATH = "file_path"

            /** Performance info */
            const val COLUMN_PERFORMANCE_INFO = "performance_info"
            /** Short description */
            const val COLUMN_SHORT_DESCRIPTION = "short_description"
            /** PrivateFlag */
            const val COLUMN_PRIVATE_FLG = "private_flg"
            /** KdrFmtType */
            const val COLUMN_KDR_FMT_TYPE = "kdr_fmt_type"
            /** UnPurchaseFlg */
            const val COLUMN_UN_PURCHASE_FLG = "un_purchase_flg"
            /** iid */
            const val COLUMN_IID = "iid"
            /** file_id */
            const val FILE_ID = "file_id"
            /** format_id */
            const val COLUMN_FORMAT_ID = "format_id"

            /** multi-timer unlimited plan */
            const val COLUMN_ENV_DOWNLOAD_TERM = "env_download_term"
            /** multi-timer unlimited plan */
            const val COLUMN_ENV_DEVICE_COUNT = "env_device_count"
            /** multi-timer unlimited plan */
            const val COLUMN_ENV_EXPIRE_AT = "env_expire_at"

            /** name of views. */
            const val COLUMN_VIEWS = "views"
            /** name of renewable_views. */
            const val COLUMN_RENEWABLE_VIEWS = "renewable_views"

            /** name of renewable limited number. */
            const val COLUMN_RENEWABLE_LIMITED_NUMBER = "renewable_limited_number"
            /** name of renewable limited period. */
            const val COLUMN_RENEWABLE_LIMITED_PERIOD = "renewable_limited_period"
            /** name of renewable limited term. */
            const val COLUMN_RENEWABLE_LIMITED_TERM = "renewable_limited_term"

            /** Aid */
            const val COLUMN_AID = "aid"

            /** name license type. */
            const val COLUMN_LICENSE_TYPE = "license_type"
            /** item license type default */
            const val LICENSE_TYPE_DEFAULT = 0

            /** Publisher name */
            const val COLUMN_PUBLISHER_NAME = "publisher_name"
            /** Label name */
            const val COLUMN_LABEL_NAME = "label_name"

            const val COLUMN_AUTHOR_ID = "author_id"
            const val COLUMN_CATEGORY_NAME = "category_name"
            const val COLUMN_CATEGORY_ID = "category_id"
            const val COLUMN_PRICE = "price"
            const val COLUMN_HAS_SAMPLE = "has_sample"
            const val COLUMN_DEVICE_ID = "device_id"
            const val COLUMN_IS_ADULT = "is_adult"
            const val COLUMN_IS_VALIDATED = "is_validated"
            const val COLUMN_MAGAZINE_NAME = "magazine_name"
            const val COLUMN_READING_PAGE = "reading_page"
            const val COLUMN_GENRE_ID = "genre_id"
            const val COLUMN_GENRE_NAME = "genre_name"
            const val COLUMN_COLLECTION_ID = "collection_id"
            const val COLUMN_COLLECTION_INDEX = "collection_index"
            const val COLUMN_PAY_AID = "pay_aid"
            const val COLUMN_IS_AVAILABLE = "is_available"
            const val COLUMN_IS_TRIAL_INCREASED = "is_trial_increased"
            const val COLUMN_PURCHASE_DATE = "purchase_date"
            const val COLUMN_IS_UNLIMITED = "is_unlimited"
            const val COLUMN_IS_ENV_UNLIMITED = "is_env_unlimited"
            const val COLUMN_IS_DOWNLOAD_ONLY = "is_download_only"
            const val COLUMN_ENV_UNLIMITED_TERM = "env_unlimited_term"
            const val COLUMN_ENV_UNLIMITED_EXPIRE_AT = "env_unlimited_expire_at"
            const val COLUMN_SALES_FROM = "sales_from"
            const val COLUMN_SALES_TO = "sales_to"
            const val COLUMN_UNLIMITED_FROM = "unlimited_from"
            const val COLUMN_UNLIMITED_TO = "unlimited_to"
            const val COLUMN_ORG_SALES_FROM = "org_sales_from"
            const val COLUMN_DISCOUNTED_PRICE = "discounted_price"
            const val COLUMN_DISCOUNTED_FROM = "discounted_from"
            const val COLUMN_DISCOUNTED_AT = "discounted_at"
            const val COLUMN_SALES_STOP_FROM = "sales_stop_from"
            const val COLUMN_SALES_STOP_TO = "sales_stop_to"
            const val COLUMN_THUMBNAIL_FILE_URL = "thumbnail_file_uri"
            const val COLUMN_UNLIMITED_ONLY = "unlimited_only"
            const val COLUMN_UNLIMITED_PLAY_END_AT = "unlimited_play_end_at"

            const val COLUMN_VIEW_RTYPE = "viewer_type"
            const val COLUMN_RENEWABLE_LIMITED_PRD = "renewable_limited_period"
            const val COLUMN_RENEWABLE_LIMIT_TERM = "renewable_limited_term"
            const val COLUMN_RENEWABLE_LIMIT_NUM = "renewable_limited_number"
            const val COLUMN_DOWNLOAD_TIME = "download_time"
            const val COLUMN_BROWSE_START_TIME = "browse_start_time"
            const val COLUMN_IS_SUBSCRIPTION = "subscription_flg"
            const val COLUMN_FILE_PATH = "file_path"
            const val COLUMN_PRIVATE_FLAG = "private_flg"
            const val COLUMN_UNPURCHASED_FLAG = "un_purchase_flg"
            const val COLUMN_FILE_IID = "file_id"
            const val COLUMN_UPDATE_DATE = "contents_update_time"
            /**
             * Same string as COLUMN_THUMBNAIL_FILE_URL above.
             */
            const val COLUMN_THUMBNAIL_FILE_URI = "thumbnail_file_uri"
        }

        /**
         * 素材ファイルパスの記号型から実ファイルパスの文字列を返却する
         *
         * @param filePath 素材のファイルパス
         * @return String 実ファイルパス
         */
        private fun deploymentSymbolicFilePath(filePath: String): String {
            // Local copy, because the parameter is read-only and each branch may replace the
            // value.
            var stringFilePath: String = filePath

            // Only a leading prefix picks a branch, but String.replace then substitutes every
            // occurrence of that prefix. If getInternalSdPath() returns P, "internalSD:/dir/file"
            // becomes "P/LISMO/dir/file"; the external branch does the same with
            // getExternalSdPath().
            if (stringFilePath.startsWith("internalSD:")) {
                // 内蔵SDストレージの素材である場合
                stringFilePath = stringFilePath.replace(
                    "internalSD:", StorageRepositoryImpl.getInternalSdPath() + "/LISMO"
                )
            } else if (stringFilePath.startsWith("externalSD:")) {
                // 外部SDストレージの素材である場合
                stringFilePath = stringFilePath.replace(
                    "externalSD:", StorageRepositoryImpl.getExternalSdPath() + "/LISMO"
                )
            }

            // A path with neither prefix, such as an absolute path, is returned unchanged.
            return stringFilePath
        }

        /**
         * 実ファイルパスの文字列から記号型のファイルパスの文字列を返却する
         * @return String 素材のファイルパス(記号型)
         */
        fun conversionSymbolicFilePath() : String? {
            // A path that is already symbolic, starting with "externalSD:" or "internalSD:", is
            // returned unchanged.
            return if (filePath != null
                && !filePath!!.isEmpty()
                && !filePath!!.matches(Regex("(externalSD:|internalSD:).*"))
            ) {
                // filePath is a mutable property, so Kotlin cannot smart-cast it after the null
                // check and every use needs !!. The path must contain at least two "/" characters:
                // with only one, the second lastIndexOf returns -1 and substring(-1) throws
                // StringIndexOutOfBoundsException.
                var fixFilePath = ""
                // ディレクトリパスからコンテンツディレクトリ(******.concat)を取得する
                var dotConcatIndex: Int = filePath!!.lastIndexOf("/")
                // The file name keeps its leading slash: for
                // "/storage/emulated/0/Android/data/pkg/files/abc.concat" this is "/abc.concat".
                val contentsFileName = filePath!!.substring(dotConcatIndex)

                // コンテンツディレクトリを除いたストレージPathを取得する
                val endDirectoryPathTmp = filePath!!.substring(0, dotConcatIndex)

                // ストレージディレクトリのパスを取得する(/storage/XXXXX)
                dotConcatIndex = endDirectoryPathTmp.lastIndexOf("/")
                // Second-to-last segment, again with its slash: "/files" in the example.
                val storageDirectory = endDirectoryPathTmp.substring(dotConcatIndex)
                // The end index is one past the slash, so this keeps the trailing "/":
                // "/storage/emulated/0/Android/data/pkg/" in the example. It is used only to
                // choose the prefix.
                val endDirectoryPath = endDirectoryPathTmp.substring(0, dotConcatIndex + 1)

                // Picks the prefix by substring search, so any path containing
                // "/emulated/0/Android/data" or "/emulated/0/Android/LISMO" counts as internal and
                // every other path, including other emulated user numbers, as external; the
                // example path is internal.
                fixFilePath = if (endDirectoryPath.indexOf("/emulated/0/Android/data", 0) >= 0
                    || endDirectoryPath.indexOf("/emulated/0/Android/LISMO", 0) >= 0) {
                    // 内部ストレージの場合
                    "internalSD:"
                } else {
                    // 外部ストレージの場合
                    "externalSD:"
                }

                // Only the last two segments survive: the example yields
                // "internalSD:/files/abc.concat", and fullFilePath later rebuilds the leading part
                // from StorageRepositoryImpl plus "/LISMO".
                fixFilePath += storageDirectory + contentsFileName

                // Null and empty paths skip the conversion and come back as filePath itself.
                fixFilePath
            } else {
                // 変換を行わずにパスを返却する
                filePath
            }
        }

        /**
         * 素材ファイルパスの記号型から実ファイルパスの文字列を返却する
         *
         * @return String 実ファイルパス
         */
        val fullFilePath: String?
            get() {
                // Null stays null; any other value is expanded by deploymentSymbolicFilePath on
                // every read, so nothing is cached between reads.
                return filePath?.let { deploymentSymbolicFilePath(it) }
            }

        // Log text. It omits hasSample, unlimitedTo, discountedFrom, isTrialIncreased,
        // isDownloadOnly, isValidated, the four sales fields and unlimitedOnly, and coverImage
        // prints as an array reference rather than its bytes.
        override fun toString(): String {
            return "Item [itemId=$itemId, titleId=$titleId, productsId=$productsId, "+
                "divisionId=$divisionId, viewerType=$viewerType, fileSize=$fileSize, "+
                "contentsName=$contentsName, contentsNameRead=$contentsNameRead, "+
                "author=$author, authorRead=$authorRead, "+
                "renewableLimitedPeriod=$renewableLimitedPeriod, "+
                "renewableLimitedTerm=$renewableLimitedTerm, "+
                "renewableLimitedNumber=$renewableLimitedNumber, downloadTime=$downloadTime, "+
                "browseStartTime=$browseStartTime, readType=$readType, "+
                "subscriptionFlg=$subscriptionFlg, sampleFlg=$sampleFlg, "+
                "downloadStatus=$downloadStatus, coverImage=$coverImage, "+
                "filePath=$filePath, views=$views, renewableViews=$renewableViews, "+
                "performanceInfo=$performanceInfo, shortDescription=$shortDescription, "+
                "privateFlg=$privateFlg, kdrFmtType=$kdrFmtType, unPurchaseFlg=$unPurchaseFlg, "+
                "iid=$iid, fileId=$fileId, formatId=$formatId, "+
                "contentsUpdateTime=$contentsUpdateTime, isAvailable=$isAvailable, "+
                "isUnlimited=$isUnlimited, aid=$aid, genreId=$genreId, genreName=$genreName, "+
                "collectionIndex=$collectionIndex, isAdult=$isAdult, "+
                "magazineName=$magazineName, publisherName=$publisherName, "+
                "thumbnailFileUri=$thumbnailFileUri, "+
                "envDeviceCount=$envDeviceCount, envDownloadTerm=$envDownloadTerm, "+
                "EnvUnlimitedExpireAt=$envUnlimitedExpireAt, "+
                "EnvUnlimitedTerm=$envUnlimitedTerm, "+
                "isEnvUnlimited=$isEnvUnlimited, "+
                "authorId=$authorId, collectionId=$collectionId, deviceId=$deviceId, "+
                "is_magazine_unlimited=$isMagazineUnlimited, "+
                "license_type=$licenseType, "+
                "price=$price, categoryId=$categoryId, categoryName=$categoryName, "+
                "envExpireAt=$envExpireAt, unlimitedPlayEndAt=$unlimitedPlayEndAt, "+
                "payAid=$payAid, unlimitedFrom=$unlimitedFrom, "+
                "orgSalesFrom=$orgSalesFrom, discountedPrice=$discountedPrice, "+
                "discountedAt=$discountedAt, purchaseDate=$purchaseDate, "+
                "labelName=$labelName]"
        }

        // Hand-written so coverImage is compared by content; the generated data-class equals would
        // compare the array by reference. It checks every constructor field in declaration order
        // and returns false at the first difference, so a new field must be added here and in
        // hashCode together.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ItemEntity) return false

            // The primary key is checked first, so items with different ids fail on the first
            // comparison.
            if (itemId != other.itemId) return false
            if (titleId != other.titleId) return false
            if (productsId != other.productsId) return false
            if (divisionId != other.divisionId) return false
            if (viewerType != other.viewerType) return false
            if (fileSize != other.fileSize) return false
            if (contentsName != other.contentsName) return false
            if (contentsNameRead != other.contentsNameRead) return false
            if (author != other.author) return false
            if (authorRead != other.authorRead) return false
            if (renewableLimitedPeriod != other.renewableLimitedPeriod) return false
            if (renewableLimitedTerm != other.renewableLimitedTerm) return false
            if (renewableLimitedNumber != other.renewableLimitedNumber) return false
            if (downloadTime != other.downloadTime) return false
            if (browseStartTime != other.browseStartTime) return false
            if (readType != other.readType) return false
            if (subscriptionFlg != other.subscriptionFlg) return false
            if (sampleFlg != other.sampleFlg) return false
            if (downloadStatus != other.downloadStatus) return false
            // contentEquals compares the bytes, matching contentHashCode below; null equals only
            // null.
            if (!coverImage.contentEquals(other.coverImage)) return false
            if (filePath != other.filePath) return false
            if (views != other.views) return false
            if (renewableViews != other.renewableViews) return false
            if (performanceInfo != other.performanceInfo) return false
            if (shortDescription != other.shortDescription) return false
            if (privateFlg != other.privateFlg) return false
            if (kdrFmtType != other.kdrFmtType) return false
            if (unPurchaseFlg != other.unPurchaseFlg) return false
            if (iid != other.iid) return false
            if (fileId != other.fileId) return false
            if (formatId != other.formatId) return false
            if (contentsUpdateTime != other.contentsUpdateTime) return false
            if (hasSample != other.hasSample) return false
            if (isAvailable != other.isAvailable) return false
            if (isUnlimited != other.isUnlimited) return false
            if (aid != other.aid) return false
            if (genreId != other.genreId) return false
            if (genreName != other.genreName) return false
            if (collectionIndex != other.collectionIndex) return false
            if (isAdult != other.isAdult) return false
            if (magazineName != other.magazineName) return false
            if (publisherName != other.publisherName) return false
            if (thumbnailFileUri != other.thumbnailFileUri) return false
            if (envDeviceCount != other.envDeviceCount) return false
            if (envDownloadTerm != other.envDownloadTerm) return false
            if (envUnlimitedExpireAt != other.envUnlimitedExpireAt) return false
            if (envUnlimitedTerm != other.envUnlimitedTerm) return false
            if (isEnvUnlimited != other.isEnvUnlimited) return false
            if (authorId != other.authorId) return false
            if (collectionId != other.collectionId) return false
            if (deviceId != other.deviceId) return false
            if (isMagazineUnlimited != other.isMagazineUnlimited) return false
            if (licenseType != other.licenseType) return false
            if (price != other.price) return false
            if (categoryId != other.categoryId) return false
            if (categoryName != other.categoryName) return false
            if (envExpireAt != other.envExpireAt) return false
            if (unlimitedPlayEndAt != other.unlimitedPlayEndAt) return false
            if (payAid != other.payAid) return false
            if (unlimitedFrom != other.unlimitedFrom) return false
            if (unlimitedTo != other.unlimitedTo) return false
            if (orgSalesFrom != other.orgSalesFrom) return false
            if (discountedPrice != other.discountedPrice) return false
            if (discountedAt != other.discountedAt) return false
            if (discountedFrom != other.discountedFrom) return false
            if (purchaseDate != other.purchaseDate) return false
            if (labelName != other.labelName) return false
            if (isTrialIncreased != other.isTrialIncreased) return false
            if (isDownloadOnly != other.isDownloadOnly) return false
            if (isValidated != other.isValidated) return false
            if (salesFrom != other.salesFrom) return false
            if (salesTo != other.salesTo) return false
            if (salesStopFrom != other.salesStopFrom) return false
            if (salesStopTo != other.salesStopTo) return false
            if (unlimitedOnly != other.unlimitedOnly) return false

            return true
        }

        // Mixes every field with multiplier 31 in the same order as equals, so equal items hash
        // alike; a null field adds 0. With itemId 1, titleId 2 and the rest null the first two
        // steps give 31 * 1 + 2 = 33, and each later null only multiplies by 31; Int overflow
        // wraps without error.
        override fun hashCode(): Int {
            var result = itemId?.hashCode() ?: 0
            result = 31 * result + (titleId?.hashCode() ?: 0)
            result = 31 * result + (productsId?.hashCode() ?: 0)
            result = 31 * result + (divisionId?.hashCode() ?: 0)
            result = 31 * result + (viewerType?.hashCode() ?: 0)
            result = 31 * result + (fileSize?.hashCode() ?: 0)
            result = 31 * result + (contentsName?.hashCode() ?: 0)
            result = 31 * result + (contentsNameRead?.hashCode() ?: 0)
            result = 31 * result + (author?.hashCode() ?: 0)
            result = 31 * result + (authorRead?.hashCode() ?: 0)
            result = 31 * result + (renewableLimitedPeriod?.hashCode() ?: 0)
            result = 31 * result + (renewableLimitedTerm?.hashCode() ?: 0)
            result = 31 * result + (renewableLimitedNumber?.hashCode() ?: 0)
            result = 31 * result + (downloadTime?.hashCode() ?: 0)
            result = 31 * result + (browseStartTime?.hashCode() ?: 0)
            result = 31 * result + (readType?.hashCode() ?: 0)
            result = 31 * result + (subscriptionFlg?.hashCode() ?: 0)
            result = 31 * result + (sampleFlg?.hashCode() ?: 0)
            result = 31 * result + (downloadStatus?.hashCode() ?: 0)
            // contentHashCode pairs with contentEquals in equals, so arrays with the same bytes
            // hash the same.
            result = 31 * result + (coverImage?.contentHashCode() ?: 0)
            result = 31 * result + (filePath?.hashCode() ?: 0)
            result = 31 * result + (views?.hashCode() ?: 0)
            result = 31 * result + (renewableViews?.hashCode() ?: 0)
            result = 31 * result + (performanceInfo?.hashCode() ?: 0)
            result = 31 * result + (shortDescription?.hashCode() ?: 0)
            result = 31 * result + (privateFlg?.hashCode() ?: 0)
            result = 31 * result + (kdrFmtType?.hashCode() ?: 0)
            result = 31 * result + (unPurchaseFlg?.hashCode() ?: 0)
            result = 31 * result + (iid?.hashCode() ?: 0)
            result = 31 * result + (fileId?.hashCode() ?: 0)
            result = 31 * result + (formatId?.hashCode() ?: 0)
            result = 31 * result + (contentsUpdateTime?.hashCode() ?: 0)
            result = 31 * result + (hasSample?.hashCode() ?: 0)
            result = 31 * result + (isAvailable?.hashCode() ?: 0)
            result = 31 * result + (isUnlimited?.hashCode() ?: 0)
            result = 31 * result + (aid?.hashCode() ?: 0)
            result = 31 * result + (genreId?.hashCode() ?: 0)
            result = 31 * result + (genreName?.hashCode() ?: 0)
            result = 31 * result + (collectionIndex?.hashCode() ?: 0)
            result = 31 * result + (isAdult?.hashCode() ?: 0)
            result = 31 * result + (magazineName?.hashCode() ?: 0)
            result = 31 * result + (publisherName?.hashCode() ?: 0)
            result = 31 * result + (thumbnailFileUri?.hashCode() ?: 0)
            result = 31 * result + (envDeviceCount?.hashCode() ?: 0)
            result = 31 * result + (envDownloadTerm?.hashCode() ?: 0)
            result = 31 * result + (envUnlimitedExpireAt?.hashCode() ?: 0)
            result = 31 * result + (envUnlimitedTerm?.hashCode() ?: 0)
            result = 31 * result + (isEnvUnlimited?.hashCode() ?: 0)
            result = 31 * result + (authorId?.hashCode() ?: 0)
            result = 31 * result + (collectionId?.hashCode() ?: 0)
            result = 31 * result + (deviceId?.hashCode() ?: 0)
            result = 31 * result + (isMagazineUnlimited?.hashCode() ?: 0)
            result = 31 * result + (licenseType?.hashCode() ?: 0)
            result = 31 * result + (price?.hashCode() ?: 0)
            result = 31 * result + (categoryId?.hashCode() ?: 0)
            result = 31 * result + (categoryName?.hashCode() ?: 0)
            result = 31 * result + (envExpireAt?.hashCode() ?: 0)
            result = 31 * result + (unlimitedPlayEndAt?.hashCode() ?: 0)
            result = 31 * result + (payAid?.hashCode() ?: 0)
            result = 31 * result + (unlimitedFrom?.hashCode() ?: 0)
            result = 31 * result + (unlimitedTo?.hashCode() ?: 0)
            result = 31 * result + (orgSalesFrom?.hashCode() ?: 0)
            result = 31 * result + (discountedPrice?.hashCode() ?: 0)
            result = 31 * result + (discountedAt?.hashCode() ?: 0)
            result = 31 * result + (discountedFrom?.hashCode() ?: 0)
            result = 31 * result + (purchaseDate?.hashCode() ?: 0)
            result = 31 * result + (labelName?.hashCode() ?: 0)
            result = 31 * result + (isTrialIncreased?.hashCode() ?: 0)
            result = 31 * result + (isDownloadOnly?.hashCode() ?: 0)
            result = 31 * result + (isValidated?.hashCode() ?: 0)
            result = 31 * result + (salesFrom?.hashCode() ?: 0)
            result = 31 * result + (salesTo?.hashCode() ?: 0)
            result = 31 * result + (salesStopFrom?.hashCode() ?: 0)
            result = 31 * result + (salesStopTo?.hashCode() ?: 0)
            result = 31 * result + (unlimitedOnly?.hashCode() ?: 0)
            // The value may be negative after overflow; only its agreement with equals matters.
            return result
        }
    }

    /**
     * Retry flags per aid. aid is the non-null primary key, so one row holds both flags for an
     * item and a second row for the same aid conflicts with the first.
     */
    @Entity(tableName = ItemRetryEntity.TABLE_NAME, primaryKeys = [ItemRetryEntity.COLUMN_AID])
    data class ItemRetryEntity(
        @ColumnInfo(name = COLUMN_AID)
        val aid: String,
        @ColumnInfo(name = COLUMN_ITEM_READ_TYPE_RETRY)
        val readTypeRetry: Int?,
        @ColumnInfo(name = COLUMN_ITEM_BROWSE_START_TIME_RETRY)
        var browseStartTimeRetry: Int?
    ) {

        companion object {
            const val TABLE_NAME = "item_retry_v1"
            /**
             * Reuses ItemEntity's column name, so both tables call this key "aid".
             */
            const val COLUMN_AID = ItemEntity.COLUMN_AID
            const val COLUMN_ITEM_READ_TYPE_RETRY = "item_read_type_retry"
            const val COLUMN_ITEM_BROWSE_START_TIME_RETRY = "browse_start_time_retry"

            /**
             * Values for both retry columns.
             */
            const val RETRY_UNNECESSARY = 0
            const val RETRY_NECESSARY = 1
        }

        /**
         * Converts object to String
         */
        override fun toString(): String = "ItemRetry [aid='$aid', readTypeRetry=$readTypeRetry, browseStartTimeRetry=$browseStartTimeRetry]"

        /**
         * Equals function for ItemRetryEntity
         */
        override fun equals(other: Any?): Boolean {
            // Same checks as a generated equals, written as a when chain; nullable Ints compare by
            // value, so null equals only null.
            return when {
                this === other -> true
                other !is ItemRetryEntity -> false
                aid != other.aid -> false
                readTypeRetry != other.readTypeRetry -> false
                browseStartTimeRetry != other.browseStartTimeRetry -> false
                else -> true
            }
        }

        /**
         * Hashcode function for ItemRetryEntity
         */
        override fun hashCode(): Int {
            // Nulls count as 0, so a readTypeRetry of null and of 0 hash alike although equals
            // tells them apart. aid "a", readTypeRetry 1 and browseStartTimeRetry null give (97 *
            // 31 + 1) * 31 + 0 = 93248.
            var result = aid.hashCode()
            result = 31 * result + (readTypeRetry ?: 0).hashCode()
            result = 31 * result + (browseStartTimeRetry ?: 0).hashCode()
            return result
        }
    }

    // ライセンステーブル
    @Entity(
        tableName = LicenseEntity.TABLE_NAME,
        indices = [Index(
            value = [LicenseEntity.COLUMN_ITEM_ID],
            name = LicenseEntity.INDEX_ITEM_ID,
            unique = false
        )]
    )
    data class LicenseEntity(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = COLUMN_LICENSE_ID) val licenseId: Int?,  // ライセンスID
        @ColumnInfo(name = COLUMN_ITEM_ID) val itemId: Int?,  // タイトルID
        @ColumnInfo(name = COLUMN_CONTENT_ID) val contentId: String?,  // コンテンツID
        @ColumnInfo(name = COLUMN_SERVICE_ID) val serviceId: String?,  // サービスID
        @ColumnInfo(name = COLUMN_START_DATE0) val startDate0: String?,  // 開始日時0
        @ColumnInfo(name = COLUMN_START_DATE1) val startDate1: String?,  // 開始日時1
        @ColumnInfo(name = COLUMN_END_DATE0) val endDate0: String?,  // 有効期限0
        @ColumnInfo(name = COLUMN_END_DATE1) val endDate1: String?  // 有効期限1
    ) {
        companion object {
            // テーブル名
            const val TABLE_NAME = "license_v1"

            // テーブルカラム名
            const val COLUMN_ROW_ID = "rowid"
            /**
             * Column names used by the annotations above and available to queries.
             */
            const val COLUMN_LICENSE_ID = "license_id"
            const val COLUMN_ITEM_ID = "item_id"
            const val COLUMN_CONTENT_ID = "content_id"
            const val COLUMN_SERVICE_ID = "service_id"
            const val COLUMN_START_DATE0 = "start_date0"
            const val COLUMN_START_DATE1 = "start_date1"
            const val COLUMN_END_DATE0 = "end_date0"
            const val COLUMN_END_DATE1 = "end_date1"

            // インデックス名
            const val INDEX_ITEM_ID = "license_itemid_index"   // タイトルIDインデックス
        }

        /**
         * Log text with each start date next to its end date, so the field order differs from the
         * constructor.
         */
        override fun toString(): String {
            return "License [licenseId=$licenseId, itemId=$itemId, contentId=$contentId, serviceId=$serviceId, startDate0=$startDate0, endDate0=$endDate0, startDate1=$startDate1, endDate1=$endDate1]"
        }
    }

    @Entity(
        tableName = NotificationEntity.TABLE_NAME
    )
    data class NotificationEntity(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = NOTIFICATION_ID) val id: Int?,  // 受信番号
        @ColumnInfo(name = DATE) var date: String?,  // 受信日時
        @ColumnInfo(name = "title") var title: String?,  // Title
        @ColumnInfo(name = "body") var body: String?,  // Body
        @ColumnInfo(name = "is_new") var isNew: Int?,  // is_new
        @ColumnInfo(name = "free_text") var freeText: String? = null,  // free_text
        @ColumnInfo(name = "user_id") var userId: String?,  // user_id
        @ColumnInfo(name = "url") var url: String?,  // url
        @ColumnInfo(name = "start_date") var startDate: String?,  // start_date
        @ColumnInfo(name = "end_date") var endDate: String?,  // end_date
        @ColumnInfo(name = "opo_id") var opoId: String?,  // opo_id
        @ColumnInfo(name = "image_url") var imageUrl: String?,  // image_url
        @ColumnInfo(name = "content") var content: String?,  // content
        @ColumnInfo(name = "kpp_serial_id") var kppSerialId: String?,  //kpp_serial_id
        @ColumnInfo(name = "push_version") var pushVersion: String?,  //push_version
        @ColumnInfo(name = "push_kind") var pushKind: String?,  //push_kind
        @ColumnInfo(name = COLUMN_SERVER_NOTIFICATION_ID) var serverNotificationId: String?,  //server_notification_id
        @ColumnInfo(name = COLUMN_SERVER_KIND) var serverKind: String?  //server_kind
    ) {
        /**
         * Names and codes for notification_v1; title, body and most other columns use literal
         * names in the annotations above instead of constants.
         */
        companion object {
            // テーブル名
            const val TABLE_NAME = "notification_v1"

            // テーブルカラム名
            const val NOTIFICATION_ID = "_id"
            const val DATE = "date"
            const val COLUMN_SERVER_NOTIFICATION_ID = "server_notification_id"
            const val COLUMN_SERVER_KIND = "server_kind"
            /**
             * is_new values: 1 marks an unread notification and 0 one already read, so a test for
             * new rows is is_new = 1.
             */
            const val UNREAD = 1
            const val READING = 0
            /**
             * 72 hours in milliseconds: 72 * 60 * 60 * 1000 = 259,200,000, computed as Int (well
             * inside its range) and then widened to Long.
             */
            const val NEWLY_TIME_MILLI_SEC = (72 * 60 * 60 * 1000).toLong()
            /**
             * server_kind values written by the two secondary constructors.
             */
            const val FCM = "FCM"
            const val REPRO = "REPRO"
        }

        /**
         * Builds a row from a Repro push. Arguments are positional against the primary
         * constructor: id null for autogeneration, isAlreadyRead true gives READING (0) and false
         * UNREAD (1), rprPicture lands in image_url, the push id's value becomes
         * server_notification_id through a string template, and server_kind is REPRO. Adding or
         * reordering primary-constructor fields shifts these positions, so both secondary
         * constructors must be checked.
         */
        constructor(
            receivedTime: String?, rprTitle: String?,
            rprBody: String?, isAlreadyRead: Boolean, rprUrl: String?, rprPicture: String?,
            reproPushInfoId: ReproPushInfoId
        ) : this(
            null, receivedTime, rprTitle, rprBody,
            if (isAlreadyRead) READING else UNREAD, null, null, rprUrl,
            null, null, null, rprPicture, null,
            null, null, null, "${reproPushInfoId.value}", REPRO
        )

        /**
         * Builds an FCM row. The id argument is stored as server_notification_id, not as the
         * primary key, which stays null for Room to assign; endDate goes to end_date and the
         * unused columns are null.
         */
        constructor(
            id: String, receivedTime: String?,
            title: String?, body: String?, isAlreadyRead: Boolean,
            url: String?, endDate: String?
        ) : this(
            null, receivedTime, title,
            body, if (isAlreadyRead) READING else UNREAD, null, null,
            url, null, endDate, null, null, null, null,
            null, null, id, FCM
        )
    }

    @Entity(
        tableName = ReadEndPosEntity.TABLE_NAME,
        indices = [
            Index(name = ReadEndPosEntity.INDEX_FILE_ID, value = [ReadEndPosEntity.COLUMN_FILE_ID], unique = false)
        ]
    )
    /**
     * Reading positions keyed by a caller-supplied id. currenPos is a BLOB field, so the generated
     * equals and hashCode treat it by reference, and with no toString override the data-class text
     * shows an array reference. file_id is indexed without uniqueness, so several rows may share
     * one file.
     */
    data class ReadEndPosEntity (
        //primary key
        @PrimaryKey(autoGenerate = false)
        @ColumnInfo(name = COLUMN_ID)
        val id: Long?,

        @ColumnInfo(name = COLUMN_PATH)
        var path: String?,

        @ColumnInfo(name = COLUMN_CURRENT_POS)
        var currenPos: ByteArray?,

        @ColumnInfo(name = COLUMN_UPDATE_TIME)
        var updateTime: Long?,

        @ColumnInfo(name = COLUMN_FILE_ID)
        var fileId: String?,

        @ColumnInfo(name = COLUMN_FINISH_FLAG)
        var finishFlg: Int?,

        @ColumnInfo(name = COLUMN_STORE_SERVICE_ID)
        var storeServiceId: String?,

        @ColumnInfo(name = COLUMN_USE_FLAG)
        var useFlg: Int?,

        @ColumnInfo(name = COLUMN_READ_PERCENT)
        var readPercent: Int?,

        @ColumnInfo(name = COLUMN_READ_PAGE)
        var readPage: Int?,

        @ColumnInfo(name = COLUMN_TOTAL_PAGE)
        var totalPage: Int?

    ) {
        /**
         * Names for read_end_pos_v1, plus codes for use_flg and finish_flg.
         */
        companion object {
            const val TABLE_NAME = "read_end_pos_v1"
            const val COLUMN_ID = "_id"
            const val COLUMN_PATH = "path"
            const val COLUMN_CURRENT_POS = "current_pos"
            const val COLUMN_UPDATE_TIME = "update_time"
            const val COLUMN_FILE_ID = "file_id"
            const val COLUMN_FINISH_FLAG = "finish_flg"
            const val COLUMN_STORE_SERVICE_ID = "store_service_id"
            const val COLUMN_USE_FLAG = "use_flg"
            const val COLUMN_READ_PERCENT = "read_percent"
            const val COLUMN_READ_PAGE = "read_page"
            const val COLUMN_TOTAL_PAGE = "total_page"

            const val INDEX_FILE_ID = "read_end_pos_fileid_index"
            /**
             * use_flg default 0 equals VIEWER_USE; finish_flg takes NOT_FINISH 0 or FINISH 1.
             */
            const val USE_FLG_DEFAULT = 0
            const val NOT_FINISH = 0
            const val FINISH = 1
            const val VIEWER_USE = 0
            const val VIEWER_NOT_USE = 1
        }
    }

    @Entity(
        tableName = ReadingDeadlineNoticeEntity.TABLE_NAME,
        indices = [
            Index(name = ReadingDeadlineNoticeEntity.INDEX_ITEM_ID, value = [ReadingDeadlineNoticeEntity.ITEM_ID], unique = false)
        ]
    )
    data class ReadingDeadlineNoticeEntity (
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = NOTICE_ID)
        val noticeId: Int?,

        @ColumnInfo(name = ITEM_ID)
        var itemId: Int?,

        @ColumnInfo(name = IS_NEW)
        var isNew: Int?
    ) {
        /**
         * Log text of all three fields.
         */
        override fun toString(): String {
            return "ReadingDeadlineNotice [noticeId=$noticeId, itemId=$itemId, isNew=$isNew]"
        }

        companion object {
            const val TABLE_NAME = "reading_deadline_notice_v1"
            const val NOTICE_ID = "notice_id"
            const val ITEM_ID = "item_id"
            const val IS_NEW = "is_new"

            const val INDEX_ITEM_ID = "reading_deadline_notice_itemid_index"

            /**
             * is_new values: 0 for a read notice, 1 for an unread one.
             */
            const val READING = 0
            const val UNREAD = 1
        }
    }

    @Entity(
        tableName = SaleEntity.TABLE_NAME,
        indices = [
            Index(name = SaleEntity.INDEX_AID, value = [SaleEntity.COLUMN_AID], unique = false)
        ]
    )
    data class SaleEntity (
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = COLUMN_ID)
        var id: Int?,

        @ColumnInfo(name = COLUMN_AID)
        val aid: String?,

        @ColumnInfo(name = "collection_id")
        val collectionId: String?,

        @ColumnInfo(name = "contents_name")
        val contentsName: String?,

        @ColumnInfo(name = "image_url")
        val imageUrl: String?,

        @ColumnInfo(name = "price")
        val price: Int?,

        @ColumnInfo(name = "discounted_price")
        val discountedPrice: Int?,

        @ColumnInfo(name = "discount_rate")
        val discountRate: Int?,

        @ColumnInfo(name = "start_date")
        val startDate: String?,

        @ColumnInfo(name = "end_date")
        val endDate: String?,

        @ColumnInfo(name = "is_new")
        val isNew: Int?,

        @ColumnInfo(name = "create_date")
        val createDate: Long? = null
    ) {
        /**
         * Log text of every field, createDate included.
         */
        override fun toString(): String {
            return "Sale [id=$id, aid=$aid, collectionId=$collectionId, contentsName=$contentsName, imageUrl=$imageUrl, price=$price, discountedPrice=$discountedPrice, discountRate=$discountRate, startDate=$startDate, endDate=$endDate, isNew=$isNew, createDate=$createDate]"
        }

        companion object {
            const val TABLE_NAME = "sale_v1"
            const val COLUMN_ID = "id"
            const val COLUMN_AID = "aid"

            const val INDEX_AID = "sale_aid_index"

            /**
             * is_new values, the same pair as in ReadingDeadlineNoticeEntity: 0 read, 1 unread.
             */
            const val READING = 0
            const val UNREAD = 1
        }
    }

    /**
     * 検索履歴テーブル
     */
    @Entity(tableName = SearchHistoryEntity.TABLE_NAME)
    data class SearchHistoryEntity(
            /**
             * 検索ID
             */
            @PrimaryKey(autoGenerate = true)
            @ColumnInfo(name = SEARCH_HISTORY_ID)
            val searchHistoryId: Int?,

            /**
             * 検索日付
             */
            @ColumnInfo(name = "date")
            val date: Int?,

            /**
             * 検索キーワード
             */
            @ColumnInfo(name = "keyword")
            val keyword: String?,

            /**
             * 履歴削除フラグ
             */
            @ColumnInfo(name = "is_valid")
            val isValid: String?,

            /**
             * DB登録日付
             */
            @ColumnInfo(name = "create_date")
            val createDate: Int?
    ) {
        /**
         * is_valid is TEXT, so VALID and INVALID are the strings "0" and "1".
         */
        companion object {
            /**
             * テーブル名
             */
            const val TABLE_NAME = "search_history_v1"

            /**
             * カラム名：ID
             */
            const val SEARCH_HISTORY_ID = "id"

            /**
             * 履歴非表示
             */
            const val INVALID = "1"

            /**
             * 履歴表示
             */
            const val VALID = "0"
        }

        /**
         * Log text of all five fields.
         */
        override fun toString(): String {
            return "SearchHistory [searchHistoryId=" + searchHistoryId + ", date=" + date + ", keyword=" + keyword + ", isValid=" + isValid + ", createDate=" + createDate + "]"
        }
    }

    /**
     * 検索結果タイトルテーブル
     */
    data class SearchResultTitleEntity(
        /** コレクションID  */
        @ColumnInfo(name = "collection_id")
        var collectionId: String? = null,
        /** タイトル名  */
        @ColumnInfo(name = "title_name")
        var titleName: String? = null,
        /**サムネイルファイル */
        @ColumnInfo(name = "thumbnail_file_uri")
        var thumbnailFileUri: String? = null,
        /**著者名 */
        @ColumnInfo(name = "author")
        var author: String? = null,
        /**カテゴリID */
        @ColumnInfo(name = "category_id")
        var categoryId: String? = null,
        /**完結フラグ */
        @ColumnInfo(name = "is_completed")
        var completedFlg: String? = null,
        /**私書箱フラグ */
        @ColumnInfo(name = "private_flg")
        var privateFlg: Int? = null,
        /** 販売モデルフラグ */
        @ColumnInfo(name = COLUMN_SALE_TYPE)
        var saleType: Int? = null,
        /** 読み放題モデルフラグ */
        @ColumnInfo(name = COLUMN_UNLIMITED_TYPE)
        var unlimitedType: Int? = null,
        /** 課金モデルフラグ */
        @ColumnInfo(name = COLUMN_BILLING_TYPE)
        var billingType: Int? = null
    ) {
        companion object {
            /** 販売モデルフラグ関連 */
            const val COLUMN_SALE_TYPE = "sale_type"
            /** 読み放題モデルフラグ関連 */
            const val COLUMN_UNLIMITED_TYPE = "unlimited_type"
            /** 課金モデルフラグ関連 */
            const val COLUMN_BILLING_TYPE = "billing_type"

            /** テーブル集積フラグ：なし */
            const val NOT_FREE = 0
            /** テーブル集積フラグ：いくつか該当 */
            const val SOME_FREE = 1
            /** テーブル集積フラグ：すべて該当 */
            const val ALL_FREE = 2

            /** テーブル集積フラグ：なし */
            const val NOT_UNLIMITED = 0
            /** テーブル集積フラグ：いくつか該当 */
            const val SOME_UNLIMITED = 1
            /** テーブル集積フラグ：すべて該当 */
            const val ALL_UNLIMITED = 2

            /** テーブル集積フラグ：なし */
            const val NOT_ON_SALE = 0
            /** テーブル集積フラグ：いくつか該当 */
            const val SOME_ON_SALE = 1
            /** テーブル集積フラグ：すべて該当 */
            const val ALL_ON_SALE = 2

            /**
             * Aliases that COLUMN_ARRAY_LAST prefixes, so a query using it must name its
             * subqueries "result" and "type_info", with type_info producing sale_type,
             * unlimited_type and billing_type. Those three columns take the 0, 1 and 2 codes above
             * for none, some and all.
             */
            const val WORK_TABLE_RESULT = "result"
            const val WORK_TABLE_TYPE = "type_info"

            /** カラム結合用文字列　作品テーブル　分 */
            const val COLUMN_ARRAY_WORK = "title_v1.collection_id, title_v1.title_name, title_v1.title_name_read, " +
                    "title_v1.thumbnail_file_uri, title_v1.author, title_v1.author_read, title_v1.category_id, " +
                    "title_v1.is_completed, title_v1.private_flg, title_v1.category, title_v1.org_sales_from, " +
                    "title_v1.read_date, title_v1.purchase_date"

            /** カラム結合用文字列　作品テーブル　最後 */
            const val COLUMN_ARRAY_LAST = "$WORK_TABLE_RESULT.collection_id, $WORK_TABLE_RESULT.title_name, " +
                    "$WORK_TABLE_RESULT.thumbnail_file_uri, $WORK_TABLE_RESULT.author, $WORK_TABLE_RESULT.category_id, " +
                    "$WORK_TABLE_RESULT.is_completed, $WORK_TABLE_RESULT.private_flg, " +
                    "$WORK_TABLE_TYPE.sale_type, $WORK_TABLE_TYPE.unlimited_type, $WORK_TABLE_TYPE.billing_type"
        }
    }

    /**
     * Shelf rows; the annotation spells the table name as a literal equal to TABLE_NAME. shelfId
     * is caller-supplied. A column with a defaultValue gets that SQL default only in rows written
     * without it, so Kotlin fields without a default still have to be passed.
     */
    @Entity(tableName = "directory_v1")
    data class ShelfEntity(
        @PrimaryKey(autoGenerate = false)
        @ColumnInfo(name = COLUMN_SHELF_ID)
        val shelfId: Int?,

        @ColumnInfo(name = COLUMN_SHELF_NAME)
        var shelfName: String?,

        @ColumnInfo(name = COLUMN_SHELF_ORDER)
        var shelfOrder: Int?,

        @ColumnInfo(name = COLUMN_PRIVATE_FLG)
        var privateFlg: Int? = NON_PRIVATE_SHELF,

        @ColumnInfo(defaultValue = "${VALUE_CHANGEABLE}", name = COLUMN_CHANGE_ENABLE_FLAG)
        var changeEnableFlg: Int?,

        @ColumnInfo(name = COLUMN_DUMMY1)
        var dummy1: String? = null,

        @ColumnInfo(name = COLUMN_DUMMY2)
        var dummy2: String? = null,

        @ColumnInfo(name = COLUMN_DUMMY3)
        var dummy3: String? = null,

        @ColumnInfo(name = COLUMN_SHELF_UUID)
        var shelfUuid: String?,

        @ColumnInfo(defaultValue = "${DEFAULT_SHELF_KIND}", name = COLUMN_SHELF_KIND)
        var directoryKind: Int?,

        @ColumnInfo(name = COLUMN_FILTER_LABEL)
        var directoryFilterLabel: String? = null,

        @ColumnInfo(defaultValue = "${DEFAULT_FILTER_READ_TYPE}", name = COLUMN_FILTER_READ_TYPE)
        var directoryFilterReadType: Int?,

        @ColumnInfo(defaultValue = "${DEFAULT_FILTER_DOWNLOAD_STATUS}", name = COLUMN_FILTER_DOWNLOAD_STATUS)
        var directoryFilterDlStatus: Int?,

        @ColumnInfo(defaultValue = "${DEFAULT_FILTER_EXTRA}", name = COLUMN_FILTER_EXTRA)
        var directoryFilterExtra: Int?,

        @ColumnInfo(defaultValue = "${DEFAULT_PURCHASE_COUNT}", name = COLUMN_PURCHASE_COUNT)
        var purchaseItemCount: Int?,

        @ColumnInfo(defaultValue = "${DEFAULT_LOCKED_PURCHASE_COUNT}", name = COLUMN_LOCKED_PURCHASE_COUNT)
        var lockedPurchaseItemCount: Int?,

        @ColumnInfo(name = COLUMN_THUMBNAIL_URL_LIST)
        var thumbnailFileUriList: String?,

        @ColumnInfo(name = COLUMN_LOCKED_THUMBNAIL_URL_LIST)
        var lockedThumbnailFileUriList: String?
    ) {

        companion object {

            const val TABLE_NAME = "directory_v1"

            // Directory
            const val COLUMN_SHELF_ID = "directory_id"
            const val COLUMN_SHELF_NAME = "directory_name"
            const val COLUMN_SHELF_ORDER = "directory_order"
            const val COLUMN_PRIVATE_FLG = "private_flg"

            /**
             * directory_kind values; DEFAULT_SHELF_KIND 0 equals DIRECTORY_KIND_MANUAL.
             */
            const val DIRECTORY_KIND_MANUAL = 0
            const val DIRECTORY_KIND_AUTO = 1

            /**
             * private_flg values; the primary constructor defaults privateFlg to
             * NON_PRIVATE_SHELF.
             */
            const val NON_PRIVATE_SHELF = 0
            const val PRIVATE_SHELF = 1

            const val COLUMN_CHANGE_ENABLE_FLAG = "change_enable_flg"
            /**
             * change_enable_flg values; VALUE_CHANGEABLE 1 is also the column's SQL default.
             */
            const val VALUE_CANNOT_CHANGE = 0

            const val VALUE_CHANGEABLE = 1

            /**
             * dummy1 to dummy3 are nullable TEXT columns with no SQL default, written as null by
             * the secondary constructor.
             */
            const val COLUMN_DUMMY1 = "dummy1"

            const val COLUMN_DUMMY2 = "dummy2"

            const val COLUMN_DUMMY3 = "dummy3"
            // 棚のUUID
            const val COLUMN_SHELF_UUID = "shelf_uuid"

            // 棚の種別（手動・自動）
            const val COLUMN_SHELF_KIND = "directory_kind"
            /**
             * Schema default for directory_kind, equal to DIRECTORY_KIND_MANUAL.
             */
            const val DEFAULT_SHELF_KIND = 0

            // タイトルフィルタ ラベル
            const val COLUMN_FILTER_LABEL = "directory_filter_label"

            // タイトルフィルタ 閲覧状況 既読、閲覧中、未読の複数選択可
            const val COLUMN_FILTER_READ_TYPE = "directory_filter_read_type"
            /**
             * All three read-type bits set: 7 = 1 | 2 | 4, so a new filter selects not-yet-read,
             * reading and read titles alike.
             */
            const val DEFAULT_FILTER_READ_TYPE = 7
                      /**
                       * Bit flags combined with OR and tested with AND: 5 = 1 | 4 selects
                       * not-yet-read and read but not reading, since 5 AND 2 is 0.
                       */
                      const val FILTER_READ_TYPE_NOT_YET_READ = 1   // フラグその一
                      const val FILTER_READ_TYPE_READING = 2         // フラグその二
                      const val FILTER_READ_TYPE_READ = 4          // フラグその三
            // タイトルフィルタ ダウンロードステータス
            const val COLUMN_FILTER_DOWNLOAD_STATUS = "directory_filter_dl_status"
            /**
             * Schema default for the download-status filter; the secondary constructor passes it
             * too.
             */
            const val DEFAULT_FILTER_DOWNLOAD_STATUS = 0

            // タイトルフィルタ 追加
            const val COLUMN_FILTER_EXTRA = "directory_filter_extra"
            const val DEFAULT_FILTER_EXTRA = 0

            // 棚の購入済み作品数
            const val COLUMN_PURCHASE_COUNT = "purchase_item_count"
            /**
             * Count defaults; the secondary constructor passes literal 0 for both counts, the same
             * value.
             */
            const val DEFAULT_PURCHASE_COUNT = 0

            // 棚のロック済み作品数
            const val COLUMN_LOCKED_PURCHASE_COUNT = "locked_purchase_item_count"
            const val DEFAULT_LOCKED_PURCHASE_COUNT = 0

            // 棚の表紙URLリスト
            const val COLUMN_THUMBNAIL_URL_LIST = "thumbnail_file_uri_list"

            // 棚のロック済み表紙URLリスト
            const val COLUMN_LOCKED_THUMBNAIL_URL_LIST = "locked_thumbnail_file_uri_list"
        }

        // Builds an automatic shelf from a name and a filter label: shelfId null, order 0, not
        // private, changeable, uuid "", kind DIRECTORY_KIND_AUTO, all read types (7), download
        // filter 0, extra filter 0, both counts 0 and no thumbnail lists. The arguments are
        // positional, so they must follow any change to the primary constructor.
        constructor(shelfName: String, filterLabel: String) : this(null, shelfName, 0,NON_PRIVATE_SHELF,VALUE_CHANGEABLE,null,null,null,"",
                                                                   DIRECTORY_KIND_AUTO, filterLabel,
                                                                   DEFAULT_FILTER_READ_TYPE,
                                                                   DEFAULT_FILTER_DOWNLOAD_STATUS,
                                                                   DEFAULT_FILTER_EXTRA,0,0,null,null)

        // Log text; the three dummy columns are left out.
        override fun toString(): String {
            return "Directory [shelfId=$shelfId, shelfName=$shelfName, shelfOrder=$shelfOrder" +
                    ", privateFlg=$privateFlg, changeEnableFlg=$changeEnableFlg, shelfUuid=$shelfUuid" +
                    ", directoryKind=$directoryKind, directoryFilterLabel=$directoryFilterLabel" +
                    ", directoryFilterReadType=$directoryFilterReadType, directoryFilterDlStatus=$directoryFilterDlStatus" +
                    ", directoryFilterExtra=$directoryFilterExtra, purchaseItemCount=$purchaseItemCount" +
                    ", lockedPurchaseItemCount=$lockedPurchaseItemCount, thumbnailFileUriList=$thumbnailFileUriList" +
                    ", lockedThumbnailFileUriList=$lockedThumbnailFileUriList]"
        }
    }

    /**
     * タイトル
     *
     * タイトルの簡易情報です。
     * The Kotlin defaults shelfId = 2 and privateFlg = 0 mirror the defaultValue
     * strings on their columns, so change both together. Every field is a nullable Int, Long or
     * String, so Serializable holds; any new field must also be Serializable.
     */
    data class SimpleTitleEntity(
        @ColumnInfo(name = "title_id")
        @PrimaryKey(autoGenerate = false) val titleId: Int?,
        @ColumnInfo(name = "title_name")
        val titleName: String? = null,
        @ColumnInfo(name = "title_name_read")
        val titleNameRead: String? = null,
        @ColumnInfo(name = "category_id")
        val categoryId: String? = null,
        @ColumnInfo(name = "category")
        val category: String? = null,
        @ColumnInfo(name = "genre")
        val genre: String? = null,
        @ColumnInfo(name = "author_id")
        val authorId: String? = null,
        @ColumnInfo(name = "author")
        val author: String? = null,
        @ColumnInfo(name = "author_read")
        val authorRead: String? = null,
        @ColumnInfo(name = "publisher")
        val publisher: String? = null,
        @ColumnInfo(name = "directory_id", defaultValue = "2")
        val shelfId: Int? = 2,
        @ColumnInfo(name = "read_type")
        val readType: Int? = null,
        @ColumnInfo(name = "private_flg", defaultValue = "0")
        val privateFlg: Int? = 0,
        @ColumnInfo(name = "read_date")
        val readDate: Long? = null,
        @ColumnInfo(name = "thumbnail_file_uri")
        val thumbnailFileUri: String? = null,
        @ColumnInfo(name = "collection_id")
        val collectionId: String? = null,
        @ColumnInfo(name = "is_completed")
        val isCompleted: String? = null,
        @ColumnInfo(name = "magazine_category_id")
        val magazineCategoryId: String? = null,
        @ColumnInfo(name = "magazine_category")
        val magazineCategory: String? = null,
        @ColumnInfo(name = "label_name")
        val labelName: String? = null,
        @ColumnInfo(name = "magazine_name")
        val magazineName: String? = null,
        @ColumnInfo(name = "follow_status")
        val followStatus: Int? = null,
        @ColumnInfo(name = "is_unlimited")
        val isUnlimited: Int? = null,
        @ColumnInfo(name = "has_expired_item")
        val hasExpiredItem: Int? = null,
        @ColumnInfo(name = "org_sales_from")
        val orgSalesFrom: Long? = null,
        @ColumnInfo(name = "browse_start_time")
        val browseStartTime: Long? = null,
        @ColumnInfo(name = "purchase_date")
        val purchaseDate: String? = null,
        @ColumnInfo(name = "purchase_item_count")
        val purchaseItemCount: String? = null,
        @ColumnInfo(name = "is_all_unlimited")
        val isAllUnlimited: Int? = null,
        @ColumnInfo(name = "is_all_unlimited_magazine")
        val isAllUnlimitedMagazine: Int? = null,
        @ColumnInfo(name = "has_unlimited_magazine")
        val hasAnyUnlimitedMagazine: Int? = null,
        @ColumnInfo(name = "isAvailableForViewing")
        val isAvailableForViewing: Int? = null,
        @ColumnInfo(name = "isInPlayablePeriod")
        val isInPlayablePeriod: Int? = null,
        @ColumnInfo(name = "isUnlimitedExpired")
        val isUnlimitedExpired: Int? = null
    ) : Serializable {
        // SQL pieces for reading SimpleTitleEntity rows; Room maps each selected column to the
        // field with the same @ColumnInfo name.
        companion object {
            /**
             * Lists the 34 column names of SimpleTitleEntity's fields. The first 27 come from
             * title_v1; the last seven carry no table prefix, so the enclosing query must produce
             * columns or aliases with those names, such as purchase_item_count. Room matches by
             * name, so the order here need not follow the field order.
             */
            const val COLUMN_ARRAY =
                "title_v1.title_id, title_v1.title_name, title_v1.title_name_read,title_v1.category_id,title_v1.category,title_v1.genre,title_v1.author_id,title_v1.author,title_v1.author_read,title_v1.publisher,title_v1.directory_id,title_v1.read_type,title_v1.private_flg,title_v1.read_date,title_v1.thumbnail_file_uri,title_v1.collection_id,title_v1.is_completed,title_v1.magazine_category_id,title_v1.magazine_category,title_v1.label_name,title_v1.magazine_name,title_v1.follow_status,title_v1.is_unlimited,title_v1.has_expired_item,title_v1.org_sales_from,title_v1.browse_start_time,title_v1.purchase_date,purchase_item_count,is_all_unlimited,is_all_unlimited_magazine,has_unlimited_magazine,isAvailableForViewing,isInPlayablePeriod,isUnlimitedExpired"

            // 読み放題マガジンが１件でもある
            const val COLUMN_HAS_ANY_UNLIMITED_MAGAZINE = "has_unlimited_magazine"

            const val COLUMN_IS_ALL_UNLIMITED = "is_all_unlimited"

            /**
             * Value of has_unlimited_magazine meaning at least one such magazine.
             */
            const val COLUMN_HAS_ANY_UNLIMITED_MAGAZINE_ANY = 1

            /**
             * internal constants are visible only inside this module.
             */
            internal const val DOWNLOAD_FILTER_NONE = 2
            internal const val COLUMN_PURCHASE_ITEM_COUNT = "purchase_item_count"

            /**
             * Alias names for the fragments below. The fragments repeat one window test: an item
             * with file_path set is in window when :today lies in
             * unlimited_from..unlimited_play_end_at, one without file_path when it lies in
             * unlimited_from..unlimited_to. BETWEEN includes both ends, and a NULL bound makes it
             * NULL, which a filter treats as not true. memberStatus 1 applies the window test, 2
             * adds a collection_id test against title_v1 rows with a non-empty
             * magazine_category_id, and any other value gives false.
             */
            internal const val COLUMN_IS_IN_PLAYABLE_PERIOD = "isInPlayablePeriod"
            internal const val COLUMN_IS_AVAILABLE_FOR_VIEWING = "isAvailableForViewing"
            /**
             * Value of is_all_unlimited_magazine meaning all items qualify.
             */
            internal const val COLUMN_IS_ALL_UNLIMITED_MAGAZINE_ALL = 1
            internal const val COLUMN_IS_ALL_UNLIMITED_MAGAZINE = "is_all_unlimited_magazine"
            internal const val COLUMN_IS_UNLIMITED_EXPIRED = "isUnlimitedExpired"

            /**
             * Boolean expression over item_v1 columns with bind parameters :today and
             * :memberStatus, which the enclosing query must declare. It is true when :today <
             * env_expire_at, or else by a branch on download_time against the fixed value
             * 1577804400000: below it, the member-status window test and a license_v1 row whose
             * start_date0..end_date0 contains :today are both required; at or above it, only the
             * window test. A NULL download_time matches neither WHEN and falls to 1 = 0, false.
             */
            internal const val QUERY_IS_IN_PLAYABLE_PERIOD = """
                    (
                        :today < env_expire_at
                    )
                    OR (
                        CASE
                            WHEN item_v1.download_time < 1577804400000 THEN
                            (CASE :memberStatus
                                WHEN 1 THEN (
                                    (
                                        file_path IS NOT NULL
                                        AND unlimited_play_end_at IS NOT NULL
                                        AND :today BETWEEN unlimited_from
                                        AND unlimited_play_end_at
                                    )
                                    OR (
                                        file_path IS NULL
                                        AND unlimited_to IS NOT NULL
                                        AND :today BETWEEN unlimited_from
                                        AND unlimited_to
                                    )
                                )
                                WHEN 2 THEN (
                                    (
                                        file_path IS NOT NULL
                                        AND unlimited_play_end_at IS NOT NULL
                                        AND :today BETWEEN unlimited_from
                                        AND unlimited_play_end_at
                                    )
                                    OR (
                                        file_path IS NULL
                                        AND unlimited_to IS NOT NULL
                                        AND :today BETWEEN unlimited_from
                                        AND unlimited_to
                                    )
                                    AND collection_id
                                        IN (
                                            SELECT collection_id
                                            FROM title_v1
                                            WHERE title_v1.magazine_category_id IS NOT NULL
                                            AND title_v1.magazine_category_id != ''
                                        )
                                )
                                ELSE 1 = 0
                                END
                            ) AND (
                                item_id
                                    IN (
                                        SELECT item_id
                                        FROM license_v1
                                        WHERE :today BETWEEN start_date0
                                        AND end_date0
                                    )
                            )
                        WHEN item_v1.download_time >= 1577804400000 THEN
                            CASE :memberStatus
                            WHEN 1 THEN (
                                (
                                    file_path IS NOT NULL
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                                OR (
                                    file_path IS NULL
                                    AND unlimited_to IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_to
                                )
                            )
                            WHEN 2 THEN (
                                (
                                    file_path IS NOT NULL
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                                OR (
                                    file_path IS NULL
                                    AND unlimited_to IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_to
                                )
                                AND collection_id
                                    IN (
                                        SELECT collection_id
                                        FROM title_v1
                                        WHERE title_v1.magazine_category_id IS NOT NULL
                                        AND title_v1.magazine_category_id != ''
                                    )
                            )
                            ELSE 1 = 0
                            END
                        ELSE 1 = 0
                        END
                    )
            """

            /**
             * Three alternatives OR'd together. Purchased items (un_purchase_flg 1) with
             * license_type 1, 3, 5 or 7, the odd values, pass with no date test. Purchased items
             * with license_type 2, 4 or 6 under memberStatus 1, or 4 or 6 under memberStatus 2,
             * pass when in window or when download_time is below 1577804400000. Unpurchased items
             * (flag 2) pass when :today lies in unlimited_from..unlimited_to. Example: flag 1,
             * type 6, status 2, file_path NULL and :today inside unlimited_from..unlimited_to
             * gives true.
             */
            internal const val QUERY_IS_AVAILABLE_FOR_VIEWING = """
                    (
                        item_v1.un_purchase_flg = 1
                        AND (
                            license_type = 1
                            OR license_type = 3
                            OR license_type = 5
                            OR license_type = 7
                        )
                    )
                    OR (
                        item_v1.un_purchase_flg = 1
                        AND CASE :memberStatus
                        WHEN 1 THEN (
                            (
                                license_type = 2
                                OR license_type = 4
                                OR license_type = 6
                            )
                            AND (
                                (
                                    file_path IS NOT NULL
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                                OR (
                                    file_path IS NULL
                                    AND unlimited_to IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_to
                                )
                                OR download_time < 1577804400000
                            )
                        )
                        WHEN 2 THEN (
                            (
                                license_type = 4
                                OR license_type = 6
                            )
                            AND (
                                (
                                    file_path IS NOT NULL
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                                OR (
                                    file_path IS NULL
                                    AND unlimited_to IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_to
                                )
                                OR download_time < 1577804400000
                            )
                        )
                        ELSE 1 = 0
                        END
                    )
                    OR (
                        item_v1.un_purchase_flg = 2
                        AND (
                            CASE :memberStatus
                            WHEN 1 THEN (
                                :today BETWEEN unlimited_from
                                AND unlimited_to
                            )
                            WHEN 2 THEN (
                                :today BETWEEN unlimited_from
                                AND unlimited_to
                                AND collection_id
                                IN (
                                    SELECT collection_id
                                    FROM title_v1
                                    WHERE title_v1.magazine_category_id IS NOT NULL
                                    AND title_v1.magazine_category_id != ''
                                )
                            )
                            ELSE 1 = 0
                            END
                        )
                    )
            """

            /**
             * Aggregate: SQLite evaluates the boolean per row as 1, 0 or NULL and sum adds them,
             * so the result counts qualifying items per group, and sum returns NULL for a group
             * with no non-NULL value. Beyond the viewing test, odd license types also need :today
             * < env_expire_at, member branches also need is_available = 1 with :today inside
             * sales_from..sales_to and outside any sales stop, and unpurchased items also count
             * when price is 0 or discounted_price is 0 within discounted_from..discounted_at. A
             * NULL sales_stop_from or sales_stop_to means no stop applies.
             */
            internal const val QUERY_PLAYABLE_ITEM_COUNT =
                """
                sum(
                    (
                        item_v1.un_purchase_flg = 1
                        AND (
                            license_type = 1
                            OR license_type = 3
                            OR license_type = 5
                            OR license_type = 7
                        )
                        AND :today < env_expire_at
                    )
                    OR (
                        item_v1.un_purchase_flg = 1
                        AND CASE :memberStatus
                        WHEN 1 THEN (
                            (
                                license_type = 2
                                OR license_type = 4
                                OR license_type = 6
                            )
                            AND (
                                (
                                    file_path IS NOT NULL
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                                OR (
                                    file_path IS NULL
                                    AND unlimited_to IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_to
                                )
                                OR download_time < 1577804400000
                            )
                            AND (
                                is_available = 1
                                AND (
                                    sales_from IS NOT NULL
                                    AND sales_to IS NOT NULL
                                    AND :today BETWEEN sales_from
                                    AND sales_to
                                )
                                AND (
                                    sales_stop_from IS NULL
                                    OR sales_stop_to IS NULL
                                    OR NOT :today BETWEEN sales_stop_from
                                    AND sales_stop_to
                                )
                            )
                        )
                        WHEN 2 THEN (
                            (
                                license_type = 4
                                OR license_type = 6
                            )
                            AND (
                                (
                                    file_path IS NOT NULL
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                                OR (
                                    file_path IS NULL
                                    AND unlimited_to IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_to
                                )
                                OR download_time < 1577804400000
                            )
                            AND (
                                is_available = 1
                                AND (
                                    sales_from IS NOT NULL
                                    AND sales_to IS NOT NULL
                                    AND :today BETWEEN sales_from
                                    AND sales_to
                                )
                                AND (
                                    sales_stop_from IS NULL
                                    OR sales_stop_to IS NULL
                                    OR NOT :today BETWEEN sales_stop_from
                                    AND sales_stop_to
                                )
                            )
                        )
                        ELSE 1 = 0
                        END
                    )
                    OR (
                        item_v1.un_purchase_flg = 2
                        AND (
                            (
                                price = 0
                                OR (
                                    discounted_price = 0
                                    AND :today BETWEEN discounted_from
                                    AND discounted_at
                                )
                            )
                            OR CASE :memberStatus
                            WHEN 1 THEN (
                                :today BETWEEN unlimited_from
                                AND unlimited_to
                            )
                            WHEN 2 THEN (
                                :today BETWEEN unlimited_from
                                AND unlimited_to
                                AND collection_id
                                IN (
                                    SELECT collection_id
                                    FROM title_v1
                                    WHERE title_v1.magazine_category_id IS NOT NULL
                                    AND title_v1.magazine_category_id != ''
                                )
                            )
                            ELSE 1 = 0
                            END
                        )
                        AND (
                            sales_from IS NOT NULL
                            AND sales_to IS NOT NULL
                            AND :today BETWEEN sales_from
                            AND sales_to
                        )
                        AND (
                            sales_stop_from IS NULL
                            OR sales_stop_to IS NULL
                            OR NOT :today BETWEEN sales_stop_from
                            AND sales_stop_to
                        )
                        AND (
                            is_available = 1
                        )
                    )
                )
            """

            /**
             * Aggregate count of purchased items with license_type 2, 4 or 6 under memberStatus 1,
             * or 4 or 6 under memberStatus 2, that have a file_path and a play end date and whose
             * unlimited_from..unlimited_play_end_at window does not contain :today; NOT BETWEEN is
             * true both before the start and after the end. A count above 0 means at least one
             * such item in the group; other member statuses add 0.
             */
            internal const val QUERY_IS_UNLIMITED_EXPIRED =
                """
                sum (
                    item_v1.un_purchase_flg = 1
                        AND CASE :memberStatus
                        WHEN 1 THEN (
                            (
                                license_type = 2
                                OR license_type = 4
                                OR license_type = 6
                            )
                            AND (
                                (
                                    file_path IS NOT NULL
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today NOT BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                            )
                        )
                        WHEN 2 THEN (
                            (
                                license_type = 4
                                OR license_type = 6
                            )
                            AND (
                                (
                                    file_path IS NOT NULL
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today NOT BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                            )
                        )
                        ELSE 1 = 0
                        END
                )
            """
        }
    }

    /**
     * Pending star operations keyed by collection_id, so there is at most one row per collection
     * and a second operation for the same collection conflicts with the first. syncStatus is var
     * so it can change after a sync while operation stays fixed.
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
        /**
         * Log text; collectionId appears in single quotes.
         */
        override fun toString(): String {
            return "Star [collectionId='$collectionId', syncStatus=$syncStatus, operation=$operation]"
        }

        companion object {
            const val TABLE_NAME = "star_v1"
            const val COLUMN_COLLECTION_ID = "collection_id"
            const val COLUMN_SYNC_STATUS = "sync_status"
            const val COLUMN_OPERATION = "operation"
            /**
             * operation values: 0 add, 1 delete.
             */
            const val OPERATION_DELETE = 1
            const val OPERATION_ADD = 0
        }
    }

    @Entity(tableName = TimelineEntity.TABLE_NAME,
            indices = [Index(value = [TimelineEntity.COLUMN_AID],
                             unique = false,
                             name = TimelineEntity.INDEX_AID),
                       Index(value = [TimelineEntity.COLUMN_COLLECTION_ID],
                             unique = false,
                             name = TimelineEntity.INDEX_COLLECTION_ID)])
    data class TimelineEntity(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = TIMELINE_ID)
        val timelineId: Int?,
        @ColumnInfo(name = "kind")var kind: Int?,
        @ColumnInfo(name = "kind_detail")var kindDetail: Int?,
        @ColumnInfo(name = "date")var date: Int?,
        @ColumnInfo(name = "sort_date")var sortDate: Int?,
        @ColumnInfo(name = "expired_date")var expiredDate: Int? = null,
        @ColumnInfo(name = COLUMN_AID)var aid: String?,
        @ColumnInfo(name = "contents_name")var contentsName: String?,
        @ColumnInfo(name = COLUMN_COLLECTION_ID)var collectionId: String?,
        @ColumnInfo(name = "thumbnail_file_uri")var thumbnailFileUri: String?,
        @ColumnInfo(name = "reading_status")var readingStatus: Int?,
        @ColumnInfo(name = "reading_page")var readingPage: Int?,
        @ColumnInfo(name = "reading_page_reflow")var readingPageReflow: Int?,
        @ColumnInfo(name = "reading_page_fixed")var readingPageFixed: Int?,
        @ColumnInfo(name = "download_status")var downloadStatus: Int?,
        @ColumnInfo(name = "target_grouping")var targetGrouping: Int?,
        @ColumnInfo(name = "parent_id")var parentId: Int?,
        @ColumnInfo(name = "data_source_type")var dataSourceType: Int?,
        @ColumnInfo(name = "private_flg", defaultValue = "0")var privateFlg: Int?,
        @ColumnInfo(name = "read_on_browser")var readOnBrowser: Int?,
        @ColumnInfo(name = "device_id")var deviceId: String?,
        @ColumnInfo(name = "create_date")var createDate: Int?) {

        // Codes for the kind, grouping, reading, download, data source and private columns.
        // Several names share a number (READING, BROWSER and PRIVATE are all 1), so each value has
        // meaning only for its own column.
        companion object {
            const val TIMELINE_ID = "id"

            // Column name
            const val COLUMN_AID = "aid"
            const val COLUMN_COLLECTION_ID = "collection_id"

            // Index name
            const val INDEX_AID = "timeline_aid_index"
            /**
             * Index name as stored in the schema; Room compares indexes by name when it validates,
             * so this string must stay as written.
             */
            const val INDEX_COLLECTION_ID = "timline_collectionid_index"

            const val TABLE_NAME = "timeline_v1"
            const val SALE = 6

            // Grouping
            const val NON_TARGET = 0
            const val TARGET = 1

            // Reading status
            const val NOT_YET_READ = 0
            /**
             * Reading-status values 0, 1 and 2, the same numbers as ItemEntity's UNREAD, READING
             * and READ.
             */
            const val READING = 1
            const val READ = 2

            // Download status
            const val COMPLETE = 0
            /**
             * download_status values 0 to 3 match ItemEntity's DOWNLOAD_COMPLETION,
             * DOWNLOAD_INCOMPLETE, ONLY_ITEM_INFO_COMPLETION and KDR_MNH_HEADER_READ_COMPLETION in
             * value; DOWNLOADING below adds 4.
             */
            const val INCOMPLETE = 1
            const val ITEM_INFO_COMPLETE = 2
            const val KDR_COMPLETE = 3

            // Contents type
            const val NORMAL = 0
            const val NEW_RELEASE = 3

            const val NOT_ANNOUNCE = 0
            const val ANNOUNCE = 0

            const val DOWNLOADING = 4

            // kind
            const val PURCHASE_HISTORY = 1
            /**
             * kind values: purchase 1, reading 2, download 3; these lines are not in numeric
             * order.
             */
            const val DOWNLOAD_HISTORY = 3
            const val READING_HISTORY = 2

            // Data source type
            const val API = 1
            /**
             * data_source_type values: API 1, DB 0.
             */
            const val DB = 0

            // Private flg
            const val VIEWER = 0
            const val BROWSER = 1
            const val PRIVATE = 1
        }
        // Log text of all 22 fields in declaration order, with null fields shown as "null".
        override fun toString(): String {
            return ("Timeline ["
                    + "timelineId=" +
                    timelineId +
                    ", kind=" +
                    kind +
                    ", kindDetail=" +
                    kindDetail +
                    ", date=" +
                    date +
                    ", sortDate=" +
                    sortDate +
                    ", expiredDate=" +
                    expiredDate +
                    ", aid=" +
                    aid +
                    ", contentsName=" +
                    contentsName +
                    ", collectionId=" +
                    collectionId +
                    ", thumbnailFileUri=" +
                    thumbnailFileUri +
                    ", readingStatus=" +
                    readingStatus +
                    ", readingPage=" +
                    readingPage +
                    ", readingPageReflow=" +
                    readingPageReflow +
                    ", readingPageFixed=" +
                    readingPageFixed +
                    ", downloadStatus=" +
                    downloadStatus +
                    ", targetGrouping=" +
                    targetGrouping +
                    ", parentId=" +
                    parentId +
                    ", dataSourceType=" +
                    dataSourceType +
                    ", privateFlg=" +
                    privateFlg +
                    ", readOnBrowser=" +
                    readOnBrowser +
                    ", deviceId=" +
                    deviceId +
                    ", createDate=" +
                    createDate +
                    "]")
        }
    }

    /**
     * 作品情報テーブルエンティティ
     * ***Is necessary to use default values, when adding a new column.***
     * Property names differ from column names (shelfId is stored in directory_id), so indices and
     * queries must use the column names. The index names come from the constants in the companion
     * object, and changing them changes the stored schema.
     */
    @Entity(
        tableName = TitleEntity.TABLE_NAME,
        indices = [
            Index(value = ["directory_id"], name = TitleEntity.INDEX_SHELF_ID),
            Index(value = ["collection_id"], name = TitleEntity.INDEX_COLLECTION_ID)
        ]
    )
    /**
     * 書誌情報
     * Room stores these defaultValue strings as DEFAULT clauses in the schema, so any column added
     * later needs a matching default in its migration or schema validation fails when the database
     * opens.
     */
    data class TitleEntity(
        /** 書誌ID */
        @PrimaryKey(autoGenerate = false)
        @ColumnInfo(name = "title_id")
        val titleId: Int?,

        /** 商品ID */
        @ColumnInfo(name = "products_id")
        val productsId: String? = null,

        /** 書誌名 */
        @ColumnInfo(name = "title_name")
        val titleName: String? = null,

        /** 書誌名（読み） */
        @ColumnInfo(name = "title_name_read")
        val titleNameRead: String? = null,

        /** 作品ID */
        @ColumnInfo(name = "category_id")
        val categoryId: String? = null,

        /** ステージ */
        @ColumnInfo(name = "category")
        val category: String? = null,

        /** カテゴリID */
        @ColumnInfo(name = "genre")
        val genre: String? = null,

        /** 著者・権利者ID */
        @ColumnInfo(name = "author_id")
        val authorId: String? = null,

        /** 作者 */
        @ColumnInfo(name = "author")
        val author: String? = null,

        /** 作者(読み) */
        @ColumnInfo(name = "author_read")
        val authorRead: String? = null,

        /** 発売会社 */
        @ColumnInfo(name = "publisher")
        val publisher: String? = null,

        /** 作品説明 */
        @ColumnInfo(name = "short_description")
        val shortDescription: String? = null,

        /** 画像データ */
        @ColumnInfo(name = "cover_image")
        val coverImage: ByteArray? = null,

        /** 本棚ID */
        @ColumnInfo(name = "directory_id", defaultValue = TitleEntity.SHELF_ID_DEFAULT_VALUE.toString())
        val shelfId: Int? = TitleEntity.SHELF_ID_DEFAULT_VALUE,

        /** 既読ステータス */
        @ColumnInfo(name = "read_type")
        val readType: Int? = null,

        /** 非公開ステータス */
        @ColumnInfo(name = "private_flg", defaultValue = TitleEntity.NON_PRIVATE_SHELF.toString())
        val privateFlg: Int? = NON_PRIVATE_SHELF,

        /** 表示順位 */
        @ColumnInfo(name = "title_order")
        val titleOrder: Int? = null,

        /** 最終既読日時 */
        @ColumnInfo(name = "read_date")
        val readDate: Long? = null,

        /** サムネイルファイルパス */
        @ColumnInfo(name = "thumbnail_file_uri")
        val thumbnailFileUri: String? = null,

        /** コレクションID */
        @ColumnInfo(name = "collection_id")
        val collectionId: String? = null,

        /** 連載ステータス */
        @ColumnInfo(name = "is_completed")
        val isCompleted: String? = null,

        /** カテゴリID(雑誌) */
        @ColumnInfo(name = "magazine_category_id")
        val magazineCategoryId: String? = null,

        /** カテゴリ名(雑誌) */
        @ColumnInfo(name = "magazine_category")
        val magazineCategory: String? = null,

        /** 非表示ステータス */
        @ColumnInfo(name = "grayout_flg", defaultValue = TitleEntity.DISMISS_GRAY_OUT.toString())
        val grayoutFlg: Int? = DISMISS_GRAY_OUT,

        /** タグ文字列 */
        @ColumnInfo(name = "label_name")
        val labelName: String? = null,

        /** 雑誌名 */
        @ColumnInfo(name = "magazine_name")
        val magazineName: String? = null,

        /** フォローステータス */
        @ColumnInfo(name = "follow_status")
        val followStatus: Int? = null,

        /** 閲覧期限ステータス */
        @ColumnInfo(name = "is_unlimited")
        val isUnlimited: Int? = null,

        /** 有効期限ステータス */
        @ColumnInfo(name = "has_expired_item")
        val hasExpiredItem: Int? = null,

        /** タイトルグループに含まれている商品の最小の販売開始日 */
        @ColumnInfo(name = "org_sales_from")
        val orgSalesFrom: Long? = null,

        /** タイトルグループに含まれている最初のダウンロード日 */
        @ColumnInfo(name = "browse_start_time")
        val browseStartTime: Long? = null,
        /**
         * dlごとの購入日
         */
        @ColumnInfo(name = "purchase_date")
        val purchaseDate: String? = null,

        ) {

        // coverImage is a ByteArray, so the template prints its type and identity, not the image
        // bytes.
        override fun toString(): String {
            return "Title [titleId=$titleId, productsId=$productsId, titleName=$titleName" +
                ", titleNameRead=$titleNameRead, categoryId=$categoryId, category=$category" +
                ", genre=$genre, authorId=$authorId, author=$author, authorRead=$authorRead" +
                ", publisher=$publisher, shortDescription=$shortDescription" +
                ", coverImage=$coverImage, shelfId=$shelfId, readType=$readType, privateFlg=$privateFlg" +
                ", titleOrder=$titleOrder, readDate=$readDate, thumbnailFileUri=$thumbnailFileUri" +
                ", collectionId=$collectionId, isCompleted=$isCompleted" +
                ", magazineCategoryId=$magazineCategoryId, magazineCategory=$magazineCategory" +
                ", grayoutFlg=$grayoutFlg, labelName=$labelName, magazineName=$magazineName" +
                ", followStatus=$followStatus, isUnlimited=$isUnlimited, hasExpiredItem=$hasExpiredItem" +
                ", orgSalesFrom=$orgSalesFrom, browseStartTime=$browseStartTime" +
                ", purchaseDate=$purchaseDate]"
        }

        // Table, index and column names for title_v1 plus codes for read_type, private_flg,
        // grayout_flg, is_completed, follow_status and the expiry flags.
        companion object {
            const val TABLE_NAME = "title_v1"
            const val INDEX_SHELF_ID = "directoryid_index"
            const val INDEX_COLLECTION_ID = "title_collectionid_index"
            const val COLUMN_TITLE_NAME = "title_name"
            const val COLUMN_TITLE_NAME_READ = "title_name_read"

            /** 既読ステータス：未読 */
            const val READ_TYPE_UNREAD = 0

            /** 既読ステータス：既読中 */
            const val READ_TYPE_READING = 1

            /** 既読ステータス：既読 */
            const val READ_TYPE_READ = 2

            /** 非公開ステータス */
            const val PRIVATE_SHELF = 1
            const val NON_PRIVATE_SHELF = 0
            /**
             * SHELF_ID_DEFAULT_VALUE, NON_PRIVATE_SHELF and DISMISS_GRAY_OUT feed both the Kotlin
             * defaults and, through toString(), the defaultValue strings of directory_id,
             * private_flg and grayout_flg; changing one changes the stored schema default as well,
             * which needs a migration.
             */
            const val SHELF_ID_DEFAULT_VALUE = 2

            /** 非表示ステータス */
            const val SHOW_GRAY_OUT = 1
            const val DISMISS_GRAY_OUT = 0

            /** 連載ステータス：連載継続中 */
            const val TITLE_CONTINUING = "0"

            /** 連載ステータス：連載完結 */
            const val TITLE_COMPLETION = "1"
            /**
             * category_id is a TEXT column, so this id is matched as a literal string.
             */
            const val CONTENTS_CATEGORY_ID_UNCATEGRIZED = "Z9999"   // 作品ID

            /** フォローステータス：フォローしていない */
            const val NOT_FOLLOWING = 0

            /** フォローステータス：フォロー */
            const val FOLLOWING = 1

            /** 閲覧期限ステータス：無制限 */
            const val UNLIMITED = 1

            /** 閲覧期限ステータス：無制限ではない */
            const val NOT_UNLIMITED = 0

            /** 閲覧期限ステータス：無制限 */
            const val IS_UNLIMITED_UNLIMITED = 1

            /** 有効期限あるステータス　*/
            const val HAS_EXPIRED_ITEM = 1

            /** 有効期限あるステータス　*/
            const val NON_EXPIRED_ITEM = 0

            /** 有効期限あるステータス　*/
            const val HAVE_EXPIRED_ITEM = 1

            /** 有効期限あるステータス　*/
            const val NOT_HAVE_EXPIRED_ITEM = 0

            const val COLUMN_MAGAZINE_NAME = "magazine_name"
            const val COLUMN_MAGAZINE_CATEGORY_ID = "magazine_category_id"
            /**
             * The shelf property is stored under "directory_id", and the directoryid_index index is named
             * after that column, so keep both names in step.
             */
            const val COLUMN_SHELF_ID = "directory_id"
            const val COLUMN_TITLE_CATEGORY_ID = "category_id"
            const val COLUMN_AUTHOR_READ = "author_read"
            const val COLUMN_BROWSE_START_TIME = "browse_start_time"
            const val COLUMN_TITLE_ID = "title_id"
            const val COLUMN_COLLECTION_ID = "collection_id"
            const val COLUMN_AUTHOR_ID = "author_id"
            const val COLUMN_TITLE_CATEGORY = "category"
            const val COLUMN_GENRE = "genre"
            const val COLUMN_IS_COMPLETED = "is_completed"
            const val COLUMN_IS_UNLIMITED = "is_unlimited"
            const val COLUMN_READ_DATE = "read_date"
            const val COLUMN_AUTHOR = "author"
            const val COLUMN_PUBLISHER = "publisher"
            const val COLUMN_SHORT_DESCRIPTION = "short_description"
            const val COLUMN_ORG_SALES_FROM = "org_sales_from"
            const val COLUMN_PRIVATE_FLG = "private_flg"
            const val COLUMN_PURCHASE_DATE = "purchase_date"
            const val COLUMN_FOLLOW_STATUS = "follow_status"
            const val COLUMN_LABEL_NAME = "label_name"
            const val COLUMN_MAGAZINE_CATEGORY = "magazine_category"
            const val COLUMN_READ_TYPE = "read_type"
            const val COLUMN_THUMBNAIL_FILE_URI = "thumbnail_file_uri"
            /**
             * Same string as COLUMN_THUMBNAIL_FILE_URI; either name reaches thumbnail_file_uri.
             */
            const val COLUMN_THUMBNAIL_FILE_URL = "thumbnail_file_uri"
            const val COLUMN_HAS_EXPIRED_ITEM = "has_expired_item"
            const val COLUMN_GRAY_OUT_FLG = "grayout_flg"

            // These strings are the table, column and index names stored on disk, so changing one is a
            // schema change that needs a migration. The magazine category column ("magazine_category")
            // is COLUMN_MAGAZINE_CATEGORY above.
            const val COLUMN_PRODUCTS_ID = "products_id"
            const val COLUMN_TITLE_NAME_READING = "title_name_read"
            const val COLUMN_CATEGORY_ID = "category_id"
            const val COLUMN_CATEGORY_NAME = "category"
            const val COLUMN_AUTHOR_NAME = "author"
            const val COLUMN_AUTHOR_NAME_READING = "author_read"
            const val COLUMN_DESCRIPTION = "short_description"
            const val COLUMN_COVER_PICTURE = "cover_image"
            const val COLUMN_PRIVACY_FLAG = "private_flg"
            const val COLUMN_TITLE_ORDER = "title_order"
            const val COLUMN_COVER_PICTURE_URI = "thumbnail_file_uri"
            const val COLUMN_COMPLETION_FLAG = "is_completed"
            const val COLUMN_MAGAZINE_ID = "magazine_category_id"
            const val COLUMN_GRAYOUT_FLAG = "grayout_flg"
            const val COLUMN_MAGAZINE_NAME_CONTENT = "magazine_name"
            const val COLUMN_PURCHASED_DATE = "purchase_date"

            const val INDEX_DIRECTORY = "directoryid_index"
            const val INDEX_TITLE_COLLECTION = "title_collectionid_index"
        }

        /**
         * Computes **the hash code** with the prime 31.
         */
        override fun hashCode(): Int {
            // Combines every constructor field in declaration order with multiplier 31, a null
            // field adding 0, so a new field has to be added here to take part in the hash.
            var result = titleId?.hashCode() ?: 0
            result = 31 * result + (productsId?.hashCode() ?: 0)
            result = 31 * result + (titleName?.hashCode() ?: 0)
            result = 31 * result + (titleNameRead?.hashCode() ?: 0)
            result = 31 * result + (categoryId?.hashCode() ?: 0)
            result = 31 * result + (category?.hashCode() ?: 0)
            result = 31 * result + (genre?.hashCode() ?: 0)
            result = 31 * result + (authorId?.hashCode() ?: 0)
            result = 31 * result + (author?.hashCode() ?: 0)
            result = 31 * result + (authorRead?.hashCode() ?: 0)
            result = 31 * result + (publisher?.hashCode() ?: 0)
            result = 31 * result + (shortDescription?.hashCode() ?: 0)
            // coverImage contributes by content, so two covers with the same bytes hash alike.
            result = 31 * result + (coverImage?.contentHashCode() ?: 0)
            result = 31 * result + (shelfId?.hashCode() ?: 0)
            result = 31 * result + (readType?.hashCode() ?: 0)
            result = 31 * result + (privateFlg?.hashCode() ?: 0)
            result = 31 * result + (titleOrder?.hashCode() ?: 0)
            result = 31 * result + (readDate?.hashCode() ?: 0)
            result = 31 * result + (thumbnailFileUri?.hashCode() ?: 0)
            result = 31 * result + (collectionId?.hashCode() ?: 0)
            result = 31 * result + (isCompleted?.hashCode() ?: 0)
            result = 31 * result + (magazineCategoryId?.hashCode() ?: 0)
            result = 31 * result + (magazineCategory?.hashCode() ?: 0)
            result = 31 * result + (grayoutFlg?.hashCode() ?: 0)
            result = 31 * result + (labelName?.hashCode() ?: 0)
            result = 31 * result + (magazineName?.hashCode() ?: 0)
            result = 31 * result + (followStatus?.hashCode() ?: 0)
            result = 31 * result + (isUnlimited?.hashCode() ?: 0)
            result = 31 * result + (hasExpiredItem?.hashCode() ?: 0)
            result = 31 * result + (orgSalesFrom?.hashCode() ?: 0)
            result = 31 * result + (browseStartTime?.hashCode() ?: 0)
            result = 31 * result + (purchaseDate?.hashCode() ?: 0)

            return result
        }
    }

    /**
     * Wishlist rows keyed by aid, so one item has at most one pending operation; syncStatus is var
     * so it can be flipped after a sync without touching operation.
     */
    @Entity(tableName = WishlistEntity.TABLE_NAME)
    data class WishlistEntity(
        /** AID(商品ID)　*/
        @ColumnInfo(name = COLUMN_AID) @PrimaryKey(autoGenerate = false)
        val aid: String,
        /** 同期状態 (0：が同期前です。　1：同期後です。)　*/
        @ColumnInfo(name = COLUMN_SYNC_STATUS)
        var syncStatus: Int,
        /** 操作 (0：登録　1：削除 2：同期フラグ)　*/
        @ColumnInfo(name = COLUMN_OPERATION)
        val operation: Int
    ) {
        companion object {
            const val TABLE_NAME = "wishlist_v1"
            const val COLUMN_AID = "aid"
            const val COLUMN_SYNC_STATUS = "sync_status"
            const val COLUMN_OPERATION = "operation"
        }

        //MARK: override of Object functions
        override fun toString(): String {
            return "Wishlist [aid='$aid', syncStatus=$syncStatus, operation=$operation]"
        }

        /**
         * Value equality over all three fields, giving the same result as a generated equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WishlistEntity) return false
            if (aid != other.aid) return false
            if (syncStatus != other.syncStatus) return false
            if (operation != other.operation) return false

            return true
        }

        /**
         * aid "a", syncStatus 0 and operation 1 give (97 * 31 + 0) * 31 + 1 = 93218.
         */
        override fun hashCode(): Int {
            var result = aid.hashCode()
            result = 31 * result + syncStatus
            result = 31 * result + operation
            return result
        }
    }
}

/**
 * Package-level names for three nested entities; each alias is the same type as its Entities
 * member, so either name can be used.
 */
typealias ReadEndPosEntity = Entities.ReadEndPosEntity
typealias ReadingDeadlineNoticeEntity = Entities.ReadingDeadlineNoticeEntity
typealias SaleEntity = Entities.SaleEntity
