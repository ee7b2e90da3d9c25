package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Holder that groups the Room entity classes of this database.
 */
class Entities {
    @Suppress("unused")
    @Entity(
        tableName = "item_v1",
        indices = [Index("collection_id", name = "item_collectionid_index"), Index("aid", name = "item_aid_index")]
    )
    data class ItemEntity(
        @ColumnInfo(name = "item_id") @PrimaryKey(autoGenerate = false) val itemId: Int?,
        @ColumnInfo(name = "title_id") val titleId: Int?,
        @ColumnInfo(name = "products_id") val productsId: String?,
        @ColumnInfo(name = "division_id") val divisionId: Int?,
        @ColumnInfo(name = "viewer_type") val viewerType: String?,
        @ColumnInfo(name = "file_size") val fileSize: Int?,
        @ColumnInfo(name = "contents_name") val contentsName: String?,
        @ColumnInfo(name = "contents_name_read") val contentsNameRead: String?,
        @ColumnInfo(name = "author") val author: String?,
        @ColumnInfo(name = "author_read") val authorRead: String?,
        @ColumnInfo(name = "renewable_limited_period") val renewableLimitedPeriod: Int?,
        @ColumnInfo(name = "renewable_limited_term") val renewableLimitedTerm: Int?,
        @ColumnInfo(name = "renewable_limited_number") val renewableLimitedNumber: Int?,
        @ColumnInfo(name = "download_time") val downloadTime: Long?,
        @ColumnInfo(name = "browse_start_time") val browseStartTime: Long?,
        @ColumnInfo(name = "read_type") val readType: Int?,
        @ColumnInfo(name = "subscription_flg") val subscriptionFlg: Int?,
        @ColumnInfo(name = "sample_flg", defaultValue = "0") val sampleFlg: Int?,
        @ColumnInfo(name = "download_status") var downloadStatus: Int?,
        @ColumnInfo(name = "cover_image")
        val coverImage: ByteArray?,
        @ColumnInfo(name = "file_path") var filePath: String?,
        @ColumnInfo(name = "views") val views: Int?,
        @ColumnInfo(name = "renewable_views") val renewableViews: Int?,
        @ColumnInfo(name = "performance_info", defaultValue = "-1")
        val performanceInfo: Int?,
        @ColumnInfo(name = "short_description") val shortDescription: String?,
        @ColumnInfo(name = "private_flg", defaultValue = "0") var privateFlg: Int?,
        @ColumnInfo(name = "kdr_fmt_type") val kdrFmtType: Int?,
        @ColumnInfo(name = "un_purchase_flg", defaultValue = "2") val unPurchaseFlg: Int?,
        @ColumnInfo(name = "iid") val iid: String?,
        @ColumnInfo(name = "file_id") val fileId: String?,
        @ColumnInfo(name = "format_id") val formatId: String?,
        @ColumnInfo(name = "contents_update_time") val contentsUpdateTime: String?,
        @ColumnInfo(name = "has_sample") val hasSample: Int?,
        @ColumnInfo(name = "is_available") val isAvailable: Int?,
        @ColumnInfo(name = "is_unlimited") val isUnlimited: Int?,
        @ColumnInfo(name = "aid") val aid: String?,
        @ColumnInfo(name = "genre_id") val genreId: String?,
        @ColumnInfo(name = "genre_name") val genreName: String?,
        @ColumnInfo(name = "collection_index") val collectionIndex: Int?,
        @ColumnInfo(name = "is_adult") val isAdult: Int?,
        @ColumnInfo(name = "magazine_name") val magazineName: String?,
        @ColumnInfo(name = "publisher_name") val publisherName: String?,
        @ColumnInfo(name = "thumbnail_file_uri") val thumbnailFileUri: String?,
        @ColumnInfo(name = "env_device_count") val envDeviceCount: Int?,
        @ColumnInfo(name = "env_download_term") val envDownloadTerm: Int?,
        @ColumnInfo(name = "env_unlimited_expire_at") val envUnlimitedExpireAt: Int?,
        @ColumnInfo(name = "env_unlimited_term") val envUnlimitedTerm: Int?,
        @ColumnInfo(name = "is_env_unlimited") val isEnvUnlimited: Int?,
        @ColumnInfo(name = "author_id") val authorId: String?,
        @ColumnInfo(name = "collection_id") val collectionId: String?,
        @ColumnInfo(name = "device_id") val deviceId: String?,
        @ColumnInfo(name = "is_magazine_unlimited") val isMagazineUnlimited: Int?,
        @ColumnInfo(name = "license_type", defaultValue = "0") val licenseType: Int?,
        @ColumnInfo(name = "price", defaultValue = "-1") val price: Int?,
        @ColumnInfo(name = "category_id") val categoryId: Int?,
        @ColumnInfo(name = "category_name") val categoryName: String?,
        @ColumnInfo(name = "env_expire_at") val envExpireAt: String?,
        @ColumnInfo(name = "unlimited_play_end_at") val unlimitedPlayEndAt: String?,
        @ColumnInfo(name = "pay_aid") val payAid: String?,
        val unlimitedFrom: String?,
        val unlimitedTo: String?,
        val orgSalesFrom: Long?,
        val discountedPrice: Int?,
        val discountedAt: String?,
        val discountedFrom: String?,
        val purchaseDate: String?,
        val labelName: String?,
        val isTrialIncreased: Int?,
        val isDownloadOnly: Int?,
        val isValidated: Int?,
        val salesFrom: String?,
        val salesTo: String?,
        val salesStopFrom: String?,
        val salesStopTo: String?,
        val unlimitedOnly: Int?
    ) : Serializable
}
