package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Holder only: nested classes here are not inner, so they carry no reference to an Entities
 * instance, and serializing one does not require this class to be Serializable.
 */
class Entities {
    /**
     * Both indexes are non-unique, so many items may share a collection_id or an aid. Renaming the
     * table or an index changes the schema and needs a Room migration.
     */
    @Entity(
        tableName = "item_v1",
        indices = [
            Index(
                name = "item_collectionid_index",
                unique = false,
                value = ["collection_id"]
            ),
            Index(
                name = "item_aid_index",
                unique = false,
                value = ["aid"]
            )
        ]
    )
    /**
     * There is no explicit serialVersionUID, so adding, removing or retyping a field changes the
     * computed one, and instances serialized before the change no longer deserialize. Every field
     * type must stay Serializable; ByteArray, String and the boxed numbers are.
     */
    class ItemEntity : Serializable {

        /**
         * autoGenerate is false, so the caller must set itemId before insert. Two rows with the
         * same id collide under whatever conflict strategy the insert uses.
         */
        @PrimaryKey(autoGenerate = false)
        @ColumnInfo(name = "item_id")
        val itemId: Int? = null

        @ColumnInfo(name = "title_id")
        val titleId: Int? = null

        @ColumnInfo(name = "products_id")
        val productsId: String? = null

        @ColumnInfo(name = "division_id")
        val divisionId: Int? = null

        @ColumnInfo(name = "viewer_type")
        val viewerType: String? = null

        @ColumnInfo(name = "file_size")
        val fileSize: Int? = null

        @ColumnInfo(name = "contents_name")
        val contentsName: String? = null

        @ColumnInfo(name = "contents_name_read")
        val contentsNameRead: String? = null

        @ColumnInfo(name = "author")
        val author: String? = null

        @ColumnInfo(name = "author_read")
        val authorRead: String? = null

        @ColumnInfo(name = "renewable_limited_period")
        val renewableLimitedPeriod: Int? = null

        @ColumnInfo(name = "renewable_limited_term")
        val renewableLimitedTerm: Int? = null

        @ColumnInfo(name = "renewable_limited_number")
        val renewableLimitedNumber: Int? = null

        @ColumnInfo(name = "download_time")
        val downloadTime: Long? = null

        @ColumnInfo(name = "browse_start_time")
        val browseStartTime: Long? = null

        @ColumnInfo(name = "read_type")
        val readType: Int? = null

        @ColumnInfo(name = "subscription_flg")
        val subscriptionFlg: Int? = null

        /**
         * The SQL default fills only rows written without this column, such as existing rows when
         * a migration adds it. An entity built in code still holds null, and Room writes that null
         * unless the field is set.
         */
        @ColumnInfo(name = "sample_flg", defaultValue = "0")
        val sampleFlg: Int? = null

        /**
         * Only downloadStatus, filePath and privateFlg are var, so these are the only columns that
         * can be changed on a loaded entity before it is written back.
         */
        @ColumnInfo(name = "download_status")
        var downloadStatus: Int? = null

        @ColumnInfo(name = "cover_image")
        val coverImage: ByteArray? = null

        @ColumnInfo(name = "file_path")
        var filePath: String? = null

        @ColumnInfo(name = "views")
        val views: Int? = null

        @ColumnInfo(name = "renewable_views")
        val renewableViews: Int? = null

        /**
         * As with sample_flg, -1 applies only to rows written without this column, not to entities
         * built in code.
         */
        @ColumnInfo(name = "performance_info", defaultValue = "-1")
        val performanceInfo: Int? = null

        @ColumnInfo(name = "short_description")
        val shortDescription: String? = null

        @ColumnInfo(name = "private_flg", defaultValue = "0")
        var privateFlg: Int? = null

        @ColumnInfo(name = "kdr_fmt_type")
        val kdrFmtType: Int? = null

        /**
         * The default is 2 here, not 0. It applies only to rows written without the column.
         */
        @ColumnInfo(name = "un_purchase_flg", defaultValue = "2")
        val unPurchaseFlg: Int? = null

        @ColumnInfo(name = "iid")
        val iid: String? = null

        @ColumnInfo(name = "file_id")
        val fileId: String? = null

        @ColumnInfo(name = "format_id")
        val formatId: String? = null

        @ColumnInfo(name = "contents_update_time")
        val contentsUpdateTime: String? = null

        @ColumnInfo(name = "has_sample")
        val hasSample: Int? = null

        @ColumnInfo(name = "is_available")
        val isAvailable: Int? = null

        @ColumnInfo(name = "is_unlimited")
        val isUnlimited: Int? = null

        @ColumnInfo(name = "aid")
        val aid: String? = null

        @ColumnInfo(name = "genre_id")
        val genreId: String? = null

        @ColumnInfo(name = "genre_name")
        val genreName: String? = null

        @ColumnInfo(name = "collection_index")
        val collectionIndex: Int? = null

        @ColumnInfo(name = "is_adult")
        val isAdult: Int? = null

        @ColumnInfo(name = "magazine_name")
        val magazineName: String? = null

        @ColumnInfo(name = "publisher_name")
        val publisherName: String? = null

        @ColumnInfo(name = "thumbnail_file_uri")
        val thumbnailFileUri: String? = null

        @ColumnInfo(name = "env_device_count")
        val envDeviceCount: Int? = null

        @ColumnInfo(name = "env_download_term")
        val envDownloadTerm: Int? = null

        @ColumnInfo(name = "env_unlimited_expire_at")
        val envUnlimitedExpireAt: Int? = null

        @ColumnInfo(name = "env_unlimited_term")
        val envUnlimitedTerm: Int? = null

        @ColumnInfo(name = "is_env_unlimited")
        val isEnvUnlimited: Int? = null

        @ColumnInfo(name = "author_id")
        val authorId: String? = null

        @ColumnInfo(name = "collection_id")
        val collectionId: String? = null

        @ColumnInfo(name = "device_id")
        val deviceId: String? = null

        @ColumnInfo(name = "is_magazine_unlimited")
        val isMagazineUnlimited: Int? = null

        @ColumnInfo(name = "license_type", defaultValue = "0")
        val licenseType: Int? = null

        /**
         * A -1 default applies only to rows written without the column; an entity built in code
         * leaves price null.
         */
        @ColumnInfo(name = "price", defaultValue = "-1")
        val price: Int? = null

        @ColumnInfo(name = "category_id")
        val categoryId: Int? = null

        @ColumnInfo(name = "category_name")
        val categoryName: String? = null

        @ColumnInfo(name = "env_expire_at")
        val envExpireAt: String? = null

        @ColumnInfo(name = "unlimited_play_end_at")
        val unlimitedPlayEndAt: String? = null

        @ColumnInfo(name = "pay_aid")
        val payAid: String? = null

        /**
         * Compares every stored field, so two rows with the same itemId but any other difference
         * are not equal. ItemEntity is final, so the is-check cannot admit a subclass.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ItemEntity) return false

            // != on the nullable boxed fields calls equals, so numbers compare by value, and null
            // equals only null.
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
            // Kotlin != on arrays compares references, not contents, so two entities holding
            // identical cover bytes in separate arrays compare unequal. An entity compares equal
            // only with itself or with one sharing the same array or both null.
            if (coverImage != other.coverImage) return false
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
    }
}
