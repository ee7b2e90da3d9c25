package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Holds no state of its own and only groups the Room entity classes as nested types.
 */
class Entities {

    /**
     * Room checks these index names against the database schema when it opens, so renaming one
     * needs a migration. The indices let lookups on collection_id and aid avoid a full table scan.
     */
    @Entity(
        indices = [
            Index(name = "item_collectionid_index", value = [ItemEntity.COLUMN_COLLECTION_ID]),
            Index(name = "item_aid_index", value = [ItemEntity.COLUMN_AID])
        ],
        tableName = ItemEntity.TABLE_NAME
    )
    /**
     * Serializable, so every field type must itself be serializable. The boxed numbers, String and
     * ByteArray used here all are.
     */
    class ItemEntity : Serializable {
        /**
         * autoGenerate is false, so the caller must supply itemId. Room will not assign it, and a
         * second row with the same itemId collides on the primary key.
         */
        @PrimaryKey(autoGenerate = false)
        @ColumnInfo(name = COLUMN_ITEM_ID)
        val itemId: Int?

        @ColumnInfo(name = COLUMN_TITLE_ID)
        val titleId: Int?

        @ColumnInfo(name = COLUMN_PRODUCTS_ID)
        val productsId: String?

        @ColumnInfo(name = COLUMN_DIVISION_ID)
        val divisionId: Int?

        @ColumnInfo(name = COLUMN_VIEW_RTYPE)
        val viewerType: String?

        @ColumnInfo(name = COLUMN_FILE_SIZE)
        val fileSize: Int?

        @ColumnInfo(name = COLUMN_CONTENTS_NAME)
        val contentsName: String?

        @ColumnInfo(name = COLUMN_CONTENTS_NAME_READ)
        val contentsNameRead: String?

        @ColumnInfo(name = COLUMN_AUTHOR)
        val author: String?

        @ColumnInfo(name = COLUMN_AUTHOR_READ)
        val authorRead: String?

        @ColumnInfo(name = COLUMN_RENEWABLE_LIMITED_PRD)
        val renewableLimitedPeriod: Int?

        @ColumnInfo(name = COLUMN_RENEWABLE_LIMIT_TERM)
        val renewableLimitedTerm: Int?

        @ColumnInfo(name = COLUMN_RENEWABLE_LIMIT_NUM)
        val renewableLimitedNumber: Int?

        @ColumnInfo(name = COLUMN_DOWNLOAD_TIME)
        val downloadTime: Long?

        @ColumnInfo(name = COLUMN_BROWSE_START_TIME)
        val browseStartTime: Long?

        @ColumnInfo(name = COLUMN_READ_TYPE)
        val readType: Int?

        @ColumnInfo(name = COLUMN_IS_SUBSCRIPTION)
        val subscriptionFlg: Int?

        @ColumnInfo(name = COLUMN_SAMPLE_FLG, defaultValue = "0")
        val sampleFlg: Int?

        @ColumnInfo(name = ItemEntity.COLUMN_DOWNLOAD_STATUS)
        var downloadStatus: Int? = null

        /**
         * Stored as a BLOB inside the row, so every read of the whole entity loads the image bytes
         * too.
         */
        @ColumnInfo(name = ItemEntity.COLUMN_COVER_IMAGE)
        val coverImage: ByteArray?

        @ColumnInfo(name = ItemEntity.COLUMN_FILE_PATH)
        var filePath: String? = null

        /**
         * A defaultValue sets only the SQL column default. It applies to rows written by raw SQL
         * or to a column added by a migration. Room's own inserts write every column, so a null
         * field is stored as NULL, not as the default.
         */
        @ColumnInfo(name = COLUMN_VIEWS)
        val views: Int?

        @ColumnInfo(name = COLUMN_RENEWABLE_VIEWS)
        val renewableViews: Int?

        @ColumnInfo(name = COLUMN_PERFORMANCE_INFO, defaultValue = "-1")
        val performanceInfo: Int?

        @ColumnInfo(name = COLUMN_SHORT_DESCRIPTION)
        val shortDescription: String?

        @ColumnInfo(name = ItemEntity.COLUMN_PRIVATE_FLAG, defaultValue = "0")
        var privateFlg: Int? = null

        @ColumnInfo(name = COLUMN_KDR_FMT_TYPE)
        val kdrFmtType: Int?

        @ColumnInfo(name = COLUMN_UNPURCHASED_FLAG, defaultValue = "2")
        val unPurchaseFlg: Int?

        @ColumnInfo(name = COLUMN_IID)
        val iid: String?

        @ColumnInfo(name = COLUMN_FILE_IID)
        val fileId: String?

        @ColumnInfo(name = COLUMN_FORMAT_ID)
        val formatId: String?

        @ColumnInfo(name = COLUMN_UPDATE_DATE)
        val contentsUpdateTime: String?

        @ColumnInfo(name = COLUMN_HAS_SAMPLE)
        val hasSample: Int?

        @ColumnInfo(name = COLUMN_IS_AVAILABLE)
        val isAvailable: Int?

        @ColumnInfo(name = COLUMN_IS_UNLIMITED)
        val isUnlimited: Int?

        @ColumnInfo(name = COLUMN_AID)
        val aid: String?

        @ColumnInfo(name = COLUMN_GENRE_ID)
        val genreId: String?

        @ColumnInfo(name = COLUMN_GENRE_NAME)
        val genreName: String?

        @ColumnInfo(name = COLUMN_COLLECTION_INDEX)
        val collectionIndex: Int?

        @ColumnInfo(name = COLUMN_IS_ADULT)
        val isAdult: Int?

        @ColumnInfo(name = COLUMN_MAGAZINE_NAME)
        val magazineName: String?

        @ColumnInfo(name = COLUMN_PUBLISHER_NAME)
        val publisherName: String?

        @ColumnInfo(name = COLUMN_THUMBNAIL_FILE_URI)
        val thumbnailFileUri: String?

        @ColumnInfo(name = COLUMN_ENV_DEVICE_COUNT)
        val envDeviceCount: Int?

        @ColumnInfo(name = COLUMN_ENV_DOWNLOAD_TERM)
        val envDownloadTerm: Int?

        @ColumnInfo(name = COLUMN_ENV_UNLIMITED_EXPIRE_AT)
        val envUnlimitedExpireAt: Int?

        @ColumnInfo(name = COLUMN_ENV_UNLIMITED_TERM)
        val envUnlimitedTerm: Int?

        @ColumnInfo(name = COLUMN_IS_ENV_UNLIMITED)
        val isEnvUnlimited: Int?

        @ColumnInfo(name = COLUMN_AUTHOR_ID)
        val authorId: String?

        @ColumnInfo(name = COLUMN_COLLECTION_ID)
        val collectionId: String?

        @ColumnInfo(name = COLUMN_DEVICE_ID)
        val deviceId: String?

        @ColumnInfo(name = COLUMN_IS_MAGAZINE_UNLIMITED)
        val isMagazineUnlimited: Int?

        @ColumnInfo(name = COLUMN_LICENSE_TYPE, defaultValue = "0")
        val licenseType: Int?

        @ColumnInfo(name = COLUMN_PRICE, defaultValue = "-1")
        val price: Int?

        @ColumnInfo(name = COLUMN_CATEGORY_ID)
        val categoryId: Int?

        @ColumnInfo(name = COLUMN_CATEGORY_NAME)
        val categoryName: String?

        @ColumnInfo(name = COLUMN_ENV_EXPIRE_AT)
        val envExpireAt: String?

        @ColumnInfo(name = COLUMN_UNLIMITED_PLAY_END_AT)
        val unlimitedPlayEndAt: String?

        @ColumnInfo(name = COLUMN_PAY_AID)
        val payAid: String?

        companion object {
            // These strings are the persisted schema. Changing any of them renames a table or
            // column on disk and needs a Room migration. Queries must use the string values, which
            // differ from some constant names: for example, COLUMN_FILE_IID is "file_id" and
            // COLUMN_UPDATE_DATE is "contents_update_time".
            const val TABLE_NAME = "item_v1"
            const val COLUMN_ITEM_ID = "item_id"
            const val COLUMN_TITLE_ID = "title_id"
            const val COLUMN_PRODUCTS_ID = "products_id"
            const val COLUMN_DIVISION_ID = "division_id"
            const val COLUMN_VIEW_RTYPE = "viewer_type"
            const val COLUMN_FILE_SIZE = "file_size"
            const val COLUMN_CONTENTS_NAME = "contents_name"
            const val COLUMN_CONTENTS_NAME_READ = "contents_name_read"
            const val COLUMN_AUTHOR = "author"
            const val COLUMN_AUTHOR_READ = "author_read"
            const val COLUMN_RENEWABLE_LIMITED_PRD = "renewable_limited_period"
            const val COLUMN_RENEWABLE_LIMIT_TERM = "renewable_limited_term"
            const val COLUMN_RENEWABLE_LIMIT_NUM = "renewable_limited_number"
            const val COLUMN_DOWNLOAD_TIME = "download_time"
            const val COLUMN_BROWSE_START_TIME = "browse_start_time"
            const val COLUMN_READ_TYPE = "read_type"
            const val COLUMN_IS_SUBSCRIPTION = "subscription_flg"
            const val COLUMN_SAMPLE_FLG = "sample_flg"
            const val COLUMN_DOWNLOAD_STATUS = "download_status"
            const val COLUMN_COVER_IMAGE = "cover_image"
            const val COLUMN_FILE_PATH = "file_path"
            const val COLUMN_VIEWS = "views"
            const val COLUMN_RENEWABLE_VIEWS = "renewable_views"
            const val COLUMN_PERFORMANCE_INFO = "performance_info"
            const val COLUMN_SHORT_DESCRIPTION = "short_description"
            const val COLUMN_PRIVATE_FLAG = "private_flg"
            const val COLUMN_KDR_FMT_TYPE = "kdr_fmt_type"
            const val COLUMN_UNPURCHASED_FLAG = "un_purchase_flg"
            const val COLUMN_IID = "iid"
            const val COLUMN_FILE_IID = "file_id"
            const val COLUMN_FORMAT_ID = "format_id"
            const val COLUMN_UPDATE_DATE = "contents_update_time"
            const val COLUMN_HAS_SAMPLE = "has_sample"
            const val COLUMN_IS_AVAILABLE = "is_available"
            const val COLUMN_IS_UNLIMITED = "is_unlimited"
            const val COLUMN_AID = "aid"
            const val COLUMN_GENRE_ID = "genre_id"
            const val COLUMN_GENRE_NAME = "genre_name"
            const val COLUMN_COLLECTION_INDEX = "collection_index"
            const val COLUMN_IS_ADULT = "is_adult"
            const val COLUMN_MAGAZINE_NAME = "magazine_name"
            const val COLUMN_PUBLISHER_NAME = "publisher_name"
            const val COLUMN_THUMBNAIL_FILE_URI = "thumbnail_file_uri"
            const val COLUMN_ENV_DEVICE_COUNT = "env_device_count"
            const val COLUMN_ENV_DOWNLOAD_TERM = "env_download_term"
            const val COLUMN_ENV_UNLIMITED_EXPIRE_AT = "env_unlimited_expire_at"
            const val COLUMN_ENV_UNLIMITED_TERM = "env_unlimited_term"
            const val COLUMN_IS_ENV_UNLIMITED = "is_env_unlimited"
            const val COLUMN_AUTHOR_ID = "author_id"
            const val COLUMN_COLLECTION_ID = "collection_id"
            const val COLUMN_DEVICE_ID = "device_id"
            const val COLUMN_IS_MAGAZINE_UNLIMITED = "is_magazine_unlimited"
            const val COLUMN_LICENSE_TYPE = "license_type"
            const val COLUMN_PRICE = "price"
            const val COLUMN_CATEGORY_ID = "category_id"
            const val COLUMN_CATEGORY_NAME = "category_name"
            const val COLUMN_ENV_EXPIRE_AT = "env_expire_at"
            const val COLUMN_UNLIMITED_PLAY_END_AT = "unlimited_play_end_at"
            const val COLUMN_PAY_AID = "pay_aid"
        }

        /**
         * Folds every field with the 31-multiplier scheme, in declaration order, with null counted
         * as 0. For example, itemId = 1 and titleId = 2 give 1, then 31 * 1 + 2 = 33. Int overflow
         * wraps silently, which is harmless for a hash. downloadStatus, filePath and privateFlg
         * are var, so changing them after the object is put in a HashSet or used as a HashMap key
         * moves it to a different bucket.
         */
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
            // contentHashCode hashes the bytes, so two arrays with equal contents give the same
            // value. A plain hashCode would differ for every array instance.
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
            return result
        }
    }

    /**
     * aid is the whole primary key, so the table holds at most one retry row per aid. aid is
     * non-null here, unlike in ItemEntity.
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
             * Reuses ItemEntity's column name, so both tables store the value under "aid" and rows
             * can be matched on it.
             */
            const val COLUMN_AID = ItemEntity.COLUMN_AID
            const val COLUMN_ITEM_READ_TYPE_RETRY = "item_read_type_retry"
            const val COLUMN_ITEM_BROWSE_START_TIME_RETRY = "browse_start_time_retry"

            /**
             * Stored as plain INTEGER values. Changing these numbers would change the meaning of
             * rows already saved on the device.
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
            // The identity check comes first and is the cheapest. The type check must come before
            // the field checks because it smart-casts other to ItemRetryEntity.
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
            // Null and 0 both contribute 0, so they collide in the hash, but equals still tells
            // them apart. For example, aid "a" (hash 97), readTypeRetry null and
            // browseStartTimeRetry 5 give 97, then 3007, then 93217 + 5 = 93222.
            var result = aid.hashCode()
            result = 31 * result + (readTypeRetry ?: 0).hashCode()
            result = 31 * result + (browseStartTimeRetry ?: 0).hashCode()
            return result
        }
    }
}
