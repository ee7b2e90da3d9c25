package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

class Entities {

    /**
     * The file_id index is not unique, so several rows may share one file id.
     */
    @Entity(
        tableName = ReadEndPosEntity.TABLE_NAME,
        indices = [
            Index(name = ReadEndPosEntity.INDEX_FILE_ID, value = [ReadEndPosEntity.COLUMN_FILE_ID], unique = false)
        ]
    )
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
        companion object {
            /**
             * The table and column names here are the names stored in the database; changing one
             * points Room at a different table or column.
             */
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
             * Equal to VIEWER_USE, so a row left at the default counts as used by the viewer.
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
    /**
     * Pass a null noticeId on insert so SQLite assigns the key.
     */
    data class ReadingDeadlineNoticeEntity (
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = NOTICE_ID)
        val noticeId: Int?,

        @ColumnInfo(name = ITEM_ID)
        var itemId: Int?,

        @ColumnInfo(name = IS_NEW)
        var isNew: Int?
    ) {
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
             * Values stored in is_new: 0 is READING, 1 is UNREAD.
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
    /**
     * Only id and aid have named constants; the other column names are written inline. createDate
     * defaults to null, so callers may leave it out.
     */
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
        override fun toString(): String {
            return "Sale [id=$id, aid=$aid, collectionId=$collectionId, contentsName=$contentsName, imageUrl=$imageUrl, price=$price, discountedPrice=$discountedPrice, discountRate=$discountRate, startDate=$startDate, endDate=$endDate, isNew=$isNew, createDate=$createDate]"
        }

        companion object {
            const val TABLE_NAME = "sale_v1"
            const val COLUMN_ID = "id"
            const val COLUMN_AID = "aid"

            const val INDEX_AID = "sale_aid_index"

            /**
             * Same values as ReadingDeadlineNoticeEntity.READING and UNREAD, kept here for this
             * table's is_new.
             */
            const val READING = 0
            const val UNREAD = 1
        }
    }

}

/**
 * These aliases let callers use the entity names without the Entities prefix.
 */
typealias ReadEndPosEntity = Entities.ReadEndPosEntity
typealias ReadingDeadlineNoticeEntity = Entities.ReadingDeadlineNoticeEntity
typealias SaleEntity = Entities.SaleEntity
