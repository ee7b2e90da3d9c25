package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * This class contains all entities for the lismobookstore database
 */
class Entities {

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
            // Field order here differs from the constructor: itemId comes right after divisionId.
            // equals still compares dlCompleteTime, so two rows that print the same text can still
            // be unequal.
            return "DownloadList [downloadId=$downloadId, productsId=$productsId, divisionId=$divisionId" +
                ", itemId=$itemId, errCode=$errCode, dlProgress=$dlProgress, dlStatus=$dlStatus" +
                ", titleName=$titleName, author=$author, fileSize=$fileSize, listType=$listType" +
                ", downloadOrder=$downloadOrder, fileId=$fileId, exMsg=$exMsg]"
        }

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
     * Only itemId and the fields before filePath have Kotlin defaults; views through formatId must
     * always be passed. The defaultValue entries set SQL column defaults: sample_flg 0,
     * performance_info -1 (PERFORMANCE_INFO_DEFAULT), private_flg 0 (NON_DOWNLOAD_ONLY) and
     * un_purchase_flg 2 (PURCHASE_STATUS_UNDONE). Room's generated insert binds every field, so a
     * null written from this class stores NULL, not these defaults. Being a plain class rather
     * than a data class, equality is by identity. Serializable carries coverImage's whole byte
     * array along with the object.
     */
    class ItemEntity(
        @ColumnInfo(name = COLUMN_ITEM_ID)
        @PrimaryKey(autoGenerate = false) val itemId: Int? = null,

        @ColumnInfo(name = COLUMN_TITLE_ID) private val titleId: Int? = null,
        @ColumnInfo(name = COLUMN_PRODUCTS_ID) private val productsId: String? = null,
        @ColumnInfo(name = COLUMN_DIVISION_ID) private val divisionId: Int? = null,
        @ColumnInfo(name = VIEWER_TYPE) private val viewerType: String? = null,
        @ColumnInfo(name = COLUMN_FILE_SIZE) private val fileSize: Int? = null,

        @ColumnInfo(name = COLUMN_CONTENTS_NAME) private val contentsName: String? = null,
        @ColumnInfo(name = COLUMN_CONTENTS_NAME_READ)
        private val contentsNameRead: String? = null,

        @ColumnInfo(name = COLUMN_AUTHOR) private val author: String? = null,
        @ColumnInfo(name = COLUMN_AUTHOR_READ) private val authorRead: String? = null,
        @ColumnInfo(name = COLUMN_RENEWABLE_LIMITED_PERIOD)
        private val renewableLimitedPeriod: Int? = null,

        @ColumnInfo(name = COLUMN_RENEWABLE_LIMITED_TERM)
        private val renewableLimitedTerm: Int? = null,
        @ColumnInfo(name = COLUMN_RENEWABLE_LIMITED_NUMBER)
        private val renewableLimitedNumber: Int? = null,
        @ColumnInfo(name = DOWNLOAD_TIME) private val downloadTime: Long? = null,
        @ColumnInfo(name = BROWSE_START_TIME) private val browseStartTime: Long? = null,
        @ColumnInfo(name = COLUMN_READ_TYPE) private val readType: Int? = null,

        @ColumnInfo(name = COLUMN_SUBSCRIPTION_FLG) private val subscriptionFlg: Int? = null,
        @ColumnInfo(defaultValue = "0", name = COLUMN_SAMPLE_FLG)
        private val sampleFlg: Int? = null,
        @ColumnInfo(name = COLUMN_DOWNLOAD_STATUS) private var downloadStatus: Int? = null,

        @ColumnInfo(name = "cover_image")
        private val coverImage: ByteArray? = null,
        @ColumnInfo(name = FILE_PATH) private var filePath: String? = null,

        @ColumnInfo(name = "views") private val views: Int?,
        @ColumnInfo(name = "renewable_views") private val renewableViews: Int?,
        @ColumnInfo(defaultValue = PERFORMANCE_INFO_DEFAULT.toString(),
            name = COLUMN_PERFORMANCE_INFO)
        private val performanceInfo: Int?,

        @ColumnInfo(name = "short_description") private val shortDescription: String?,
        @ColumnInfo(defaultValue = NON_DOWNLOAD_ONLY.toString(),
            name = COLUMN_PRIVATE_FLG)
        private var privateFlg: Int?,
        @ColumnInfo(name = "kdr_fmt_type") private val kdrFmtType: Int?,

        @ColumnInfo(defaultValue = PURCHASE_STATUS_UNDONE.toString(),
            name = COLUMN_UN_PURCHASE_FLG)
        private val unPurchaseFlg: Int?,
        @ColumnInfo(name = "iid") private val iid: String?,
        @ColumnInfo(name = FILE_ID) private val fileId: String?,
        @ColumnInfo(name = "format_id") private val formatId: String?
    ) : Serializable {

        // Many constants reuse the same numbers for different columns (SHELF, PRODUCT,
        // NOT_FOR_SALE, UNREAD and SUBSCRIPTION are all 0), so compare a stored value only with
        // the constants of its own column. Several pairs run opposite to a true/false reading:
        // SUBSCRIPTION is 0 and NON_SUBSCRIPTION is 1, and DOWNLOAD_COMPLETION is 0 and
        // DOWNLOAD_INCOMPLETE is 1. The channel separation values are sums of A_LA_CARTE 1,
        // COMPREHENSIVE 2 and MAGAZINE 4. For example, 3 = 1 + 2, 5 = 1 + 4, 6 = 2 + 4 and 7 = 1 +
        // 2 + 4. Constructor columns given as literals ("cover_image", "views", "renewable_views",
        // "short_description", "kdr_fmt_type", "iid", "format_id") must be kept equal to the
        // matching COLUMN_ constants by hand.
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

            /**
             * Room builds item_v1 only from constructor fields. A name listed here without a
             * matching field does not add a column to this entity's table.
             */
            const val COLUMN_AUTHOR_ID = "author_id"
            const val COLUMN_CATEGORY_NAME = "category_name"
            const val COLUMN_CATEGORY_ID = "category_id"
            /**
             * PRICE_DEFAULT (-1) is the default constant paired with this column.
             */
            const val COLUMN_PRICE = "price"
            const val COLUMN_HAS_SAMPLE = "has_sample"
            const val COLUMN_DEVICE_ID = "device_id"
            const val COLUMN_IS_ADULT = "is_adult"
            const val COLUMN_IS_VALIDATED = "is_validated"
            const val COLUMN_MAGAZINE_NAME = "magazine_name"
            const val COLUMN_READING_PAGE = "reading_page"
            const val COLUMN_GENRE_ID = "genre_id"
            const val COLUMN_GENRE_NAME = "genre_name"
            /**
             * INDEX_COLLECTION_ID is declared on this name, so changing the string also changes
             * the index definition.
             */
            const val COLUMN_COLLECTION_ID = "collection_id"
            const val COLUMN_COLLECTION_INDEX = "collection_index"
            /**
             * This is a separate name from COLUMN_AID ("aid"), which INDEX_AID covers. An index on
             * aid does not cover pay_aid.
             */
            const val COLUMN_PAY_AID = "pay_aid"
            const val COLUMN_IS_AVAILABLE = "is_available"
            const val COLUMN_IS_TRIAL_INCREASED = "is_trial_increased"
            const val COLUMN_PURCHASE_DATE = "purchase_date"
            /**
             * This is a different column from is_env_unlimited and is_magazine_unlimited. Each has
             * its own 1/0 constants.
             */
            const val COLUMN_IS_UNLIMITED = "is_unlimited"
            /**
             * Its values are UNLIMITED 1 and NOT_UNLIMITED 0.
             */
            const val COLUMN_IS_ENV_UNLIMITED = "is_env_unlimited"
            /**
             * Its values are DOWNLOAD_ONLY 1 and NON_DOWNLOAD_ONLY 0. The same 0 is also the SQL
             * default of private_flg.
             */
            const val COLUMN_IS_DOWNLOAD_ONLY = "is_download_only"
            const val COLUMN_ENV_UNLIMITED_TERM = "env_unlimited_term"
            const val COLUMN_ENV_UNLIMITED_EXPIRE_AT = "env_unlimited_expire_at"
            const val COLUMN_SALES_FROM = "sales_from"
            const val COLUMN_SALES_TO = "sales_to"
            const val COLUMN_UNLIMITED_FROM = "unlimited_from"
            const val COLUMN_UNLIMITED_TO = "unlimited_to"
            /**
             * ORG_SALES_FROM_DEFAULT (-1) is the default constant paired with this column.
             */
            const val COLUMN_ORG_SALES_FROM = "org_sales_from"
            const val COLUMN_DISCOUNTED_PRICE = "discounted_price"
            const val COLUMN_DISCOUNTED_FROM = "discounted_from"
            const val COLUMN_DISCOUNTED_AT = "discounted_at"
            const val COLUMN_SALES_STOP_FROM = "sales_stop_from"
            const val COLUMN_SALES_STOP_TO = "sales_stop_to"
            /**
             * The stored name ends in "uri" although the constant says URL. Queries should go
             * through the constant so both stay in step.
             */
            const val COLUMN_THUMBNAIL_FILE_URL = "thumbnail_file_uri"
            /**
             * UNLIMITED_ONLY (1) is the value defined for this column.
             */
            const val COLUMN_UNLIMITED_ONLY = "unlimited_only"
            const val COLUMN_UNLIMITED_PLAY_END_AT = "unlimited_play_end_at"
        }
    }
}
