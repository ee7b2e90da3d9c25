package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

class Entities {

    /**
     * Must match TABLE_NAME, which the annotation does not reference.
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

            const val DIRECTORY_KIND_MANUAL = 0
            const val DIRECTORY_KIND_AUTO = 1

            const val NON_PRIVATE_SHELF = 0
            const val PRIVATE_SHELF = 1

            const val COLUMN_CHANGE_ENABLE_FLAG = "change_enable_flg"
            /**
             * Stored in change_enable_flg. A row that omits it gets VALUE_CHANGEABLE.
             */
            const val VALUE_CANNOT_CHANGE = 0

            const val VALUE_CHANGEABLE = 1

            const val COLUMN_DUMMY1 = "dummy1"

            const val COLUMN_DUMMY2 = "dummy2"

            const val COLUMN_DUMMY3 = "dummy3"
            // 棚のUUID
            const val COLUMN_SHELF_UUID = "shelf_uuid"

            // 棚の種別（手動・自動）
            const val COLUMN_SHELF_KIND = "directory_kind"
            /**
             * Same value as DIRECTORY_KIND_MANUAL, so a row inserted without a kind is a manual
             * shelf.
             */
            const val DEFAULT_SHELF_KIND = 0

            // タイトルフィルタ ラベル
            const val COLUMN_FILTER_LABEL = "directory_filter_label"

            // タイトルフィルタ 閲覧状況 既読、閲覧中、未読の複数選択可
            const val COLUMN_FILTER_READ_TYPE = "directory_filter_read_type"
            /**
             * 7 is the three read-state flags OR'd together (1 | 2 | 4), so a new filter shows
             * unread, reading and read titles alike.
             */
            const val DEFAULT_FILTER_READ_TYPE = 7
                      /**
                       * Bit flags, combined with OR. For example, unread plus read is 1 | 4 = 5.
                       */
                      const val FILTER_READ_TYPE_NOT_YET_READ = 1   // フラグその一
                      const val FILTER_READ_TYPE_READING = 2         // フラグその二
                      const val FILTER_READ_TYPE_READ = 4          // フラグその三
            // タイトルフィルタ ダウンロードステータス
            const val COLUMN_FILTER_DOWNLOAD_STATUS = "directory_filter_dl_status"
            const val DEFAULT_FILTER_DOWNLOAD_STATUS = 0

            // タイトルフィルタ 追加
            const val COLUMN_FILTER_EXTRA = "directory_filter_extra"
            const val DEFAULT_FILTER_EXTRA = 0

            // 棚の購入済み作品数
            const val COLUMN_PURCHASE_COUNT = "purchase_item_count"
            const val DEFAULT_PURCHASE_COUNT = 0

            // 棚のロック済み作品数
            const val COLUMN_LOCKED_PURCHASE_COUNT = "locked_purchase_item_count"
            const val DEFAULT_LOCKED_PURCHASE_COUNT = 0

            // 棚の表紙URLリスト
            const val COLUMN_THUMBNAIL_URL_LIST = "thumbnail_file_uri_list"

            // 棚のロック済み表紙URLリスト
            const val COLUMN_LOCKED_THUMBNAIL_URL_LIST = "locked_thumbnail_file_uri_list"
        }

        // Builds an automatic (filtered) shelf with no id, order 0, zero purchase counts and no
        // thumbnails. Filter read type, download status and extra all start at their column
        // defaults.
        constructor(shelfName: String, filterLabel: String) : this(null, shelfName, 0,NON_PRIVATE_SHELF,VALUE_CHANGEABLE,null,null,null,"",
                                                                   DIRECTORY_KIND_AUTO, filterLabel,
                                                                   DEFAULT_FILTER_READ_TYPE,
                                                                   DEFAULT_FILTER_DOWNLOAD_STATUS,
                                                                   DEFAULT_FILTER_EXTRA,0,0,null,null)

        // dummy1 to dummy3 are left out of this output.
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
     * Holds only column-name constants and carries no serialized state of its own.
     */
    class SimpleTitleEntity : Serializable {
        companion object {
            /**
             * Qualified names are read from title_v1. The unqualified names from
             * purchase_item_count onward must resolve to exactly one column or alias in whichever
             * query uses this list.
             */
            const val COLUMN_ARRAY =
                "title_v1.title_id, title_v1.title_name, title_v1.title_name_read,title_v1.category_id,title_v1.category,title_v1.genre,title_v1.author_id,title_v1.author,title_v1.author_read,title_v1.publisher,title_v1.directory_id,title_v1.read_type,title_v1.private_flg,title_v1.read_date,title_v1.thumbnail_file_uri,title_v1.collection_id,title_v1.is_completed,title_v1.magazine_category_id,title_v1.magazine_category,title_v1.label_name,title_v1.magazine_name,title_v1.follow_status,title_v1.is_unlimited,title_v1.has_expired_item,title_v1.org_sales_from,title_v1.browse_start_time,title_v1.purchase_date,purchase_item_count,is_all_unlimited,is_all_unlimited_magazine,has_unlimited_magazine,isAvailableForViewing,isInPlayablePeriod,isUnlimitedExpired"

            // 読み放題マガジンが１件でもある
            const val COLUMN_HAS_ANY_UNLIMITED_MAGAZINE = "has_unlimited_magazine"

            const val COLUMN_IS_ALL_UNLIMITED = "is_all_unlimited"

            /**
             * Value of has_unlimited_magazine meaning at least one unlimited magazine is present.
             */
            const val COLUMN_HAS_ANY_UNLIMITED_MAGAZINE_ANY = 1
        }
    }

}
