package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Only a container for the nested entity classes; it has no state of its own, and the nested
 * classes need no instance of it.
 */
class Entities {

    /**
     * Both indexes are non-unique, so several rows may share one aid or collection id. Renaming an
     * index, column or table changes the Room schema and needs a migration.
     */
    @Entity(tableName = TimelineEntity.TABLE_NAME,
            indices = [Index(value = [TimelineEntity.COLUMN_AID],
                             unique = false,
                             name = TimelineEntity.INDEX_AID),
                       Index(value = [TimelineEntity.COLUMN_COLLECTION_ID],
                             unique = false,
                             name = TimelineEntity.INDEX_COLLECTION_ID)])
    /**
     * Room entity for the timeline_v1 table. timelineId is nullable so new rows can be inserted
     * with null, and SQLite then assigns the id through autoGenerate.
     */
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

        // These codes are stored in integer columns, so changing a value changes the meaning of
        // rows already saved.
        companion object {
            const val TIMELINE_ID = "id"

            // Column name
            const val COLUMN_AID = "aid"
            const val COLUMN_COLLECTION_ID = "collection_id"

            // Index name
            const val INDEX_AID = "timeline_aid_index"
            const val INDEX_COLLECTION_ID = "timline_collectionid_index"

            const val TABLE_NAME = "timeline_v1"
            const val SALE = 6

            // Grouping
            const val NON_TARGET = 0
            const val TARGET = 1

            // Reading status
            const val NOT_YET_READ = 0
            const val READING = 1
            const val READ = 2

            // Download status
            const val COMPLETE = 0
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
            const val DOWNLOAD_HISTORY = 3
            const val READING_HISTORY = 2

            // Data source type
            const val API = 1
            const val DB = 0

            // Private flg
            const val VIEWER = 0
            const val BROWSER = 1
            const val PRIVATE = 1
        }
        // Lists every column by hand; a field added to the constructor must be added here too or
        // it won't appear in logs.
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
     * Index names are fixed strings here, not constants, so queries or migrations that name them
     * must match exactly.
     */
    @Entity(tableName = "title_v1",
            indices = [Index(value = [TitleEntity.COLUMN_SHELF_ID],
                             unique = false,
                             name = "directoryid_index"),
                       Index(value = [TitleEntity.COLUMN_COLLECTION_ID],
                             unique = false,
                             name = "title_collectionid_index")
            ]
    )
    class TitleEntity {
        /**
         * Column names kept as constants so query strings can refer to them instead of repeating
         * the literals.
         */
        companion object {
            const val COLUMN_MAGAZINE_NAME = "magazine_name"
            const val COLUMN_MAGAZINE_CATEGORY_ID = "magazine_category_id"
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
            const val COLUMN_THUMBNAIL_FILE_URL = "thumbnail_file_uri"
            const val COLUMN_HAS_EXPIRED_ITEM = "has_expired_item"
            const val COLUMN_GRAY_OUT_FLG = "grayout_flg"
        }
    }
}
