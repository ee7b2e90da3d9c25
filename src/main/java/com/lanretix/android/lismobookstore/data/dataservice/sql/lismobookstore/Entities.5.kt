package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import java.io.Serializable

class Entities {

    /**
     * Rows live in table "item_v1". collection_id and aid are indexed, so lookups by those columns
     * avoid a full scan.
     */
    @Entity(
        tableName = "item_v1",
        indices = [
            Index(value = ["collection_id"], name = "item_collectionid_index"),
            Index(value = ["aid"], name = "item_aid_index")
        ]
    )

    class ItemEntity(
        @PrimaryKey(autoGenerate = false)
        @ColumnInfo(name = "item_id")
        private val itemId: Int?,
        @ColumnInfo(name = "title_id")
        private val titleId: Int?,
        @ColumnInfo(name = "products_id")
        private val productsId: String?,
        @ColumnInfo(name = "division_id")
        private val divisionId: Int?,
        @ColumnInfo(name = "viewer_type")
        private val viewerType: String?,
        @ColumnInfo(name = "file_size")
        private val fileSize: Int?,
        @ColumnInfo(name = "contents_name")
        private val contentsName: String?,
        @ColumnInfo(name = "contents_name_read")
        private val contentsNameRead: String?,
        @ColumnInfo(name = "author")
        private val author: String?,
        @ColumnInfo(name = "author_read")
        private val authorRead: String?,
        @ColumnInfo(name = "renewable_limited_period")
        private val renewableLimitedPeriod: Int?,
        @ColumnInfo(name = "renewable_limited_term")
        private val renewableLimitedTerm: Int?,
        @ColumnInfo(name = "renewable_limited_number")
        private val renewableLimitedNumber: Int?,
        @ColumnInfo(name = "download_time")
        private val downloadTime: Long?,
        @ColumnInfo(name = "browse_start_time")
        private val browseStartTime: Long?,
        @ColumnInfo(name = "read_type")
        private val readType: Int?,
        @ColumnInfo(name = "subscription_flg")
        private val subscriptionFlg: Int?,
        @ColumnInfo(name = "sample_flg", defaultValue = "0")
        private val sampleFlg: Int?,
        @ColumnInfo(name = "download_status")
        private var downloadStatus: Int?,
        @ColumnInfo(name = "cover_image")
        private val coverImage: ByteArray?,
        @ColumnInfo(name = "file_path")
        private var filePath: String?,
        @ColumnInfo(name = "views")
        private val views: Int?,
        @ColumnInfo(name = "renewable_views")
        private val renewableViews: Int?,
        @ColumnInfo(name = "performance_info", defaultValue = "-1")
        private val performanceInfo: Int?,
        @ColumnInfo(name = "short_description")
        private val shortDescription: String?,
        @ColumnInfo(name = "private_flg", defaultValue = "0")
        private var privateFlg: Int?,
        @ColumnInfo(name = "kdr_fmt_type")
        private val kdrFmtType: Int?,
        @ColumnInfo(name = "un_purchase_flg", defaultValue = "2")
        private val unPurchaseFlg: Int?,
        @ColumnInfo(name = "iid")
        private val iid: String?,
        @ColumnInfo(name = "file_id")
        private val fileId: String?,
        @ColumnInfo(name = "format_id")
        private val formatId: String?,
        @ColumnInfo(name = "contents_update_time")
        private val contentsUpdateTime: String?,
        @ColumnInfo(name = "has_sample")
        private val hasSample: Int?,
        @ColumnInfo(name = "is_available")
        private val isAvailable: Int?,
        @ColumnInfo(name = "is_unlimited")
        private val isUnlimited: Int?,
        @ColumnInfo(name = "aid")
        private val aid: String?,
        @ColumnInfo(name = "genre_id")
        private val genreId: String?,
        @ColumnInfo(name = "genre_name")
        private val genreName: String?,
        @ColumnInfo(name = "collection_index")
        private val collectionIndex: Int?,
        @ColumnInfo(name = "is_adult")
        private val isAdult: Int?,
        @ColumnInfo(name = "magazine_name")
        private val magazineName: String?,
        @ColumnInfo(name = "publisher_name")
        private val publisherName: String?,
        @ColumnInfo(name = "thumbnail_file_uri")
        private val thumbnailFileUri: String?,
        @ColumnInfo(name = "env_device_count")
        private val envDeviceCount: Int?,
        @ColumnInfo(name = "env_download_term")
        private val envDownloadTerm: Int?,
        @ColumnInfo(name = "env_unlimited_expire_at")
        private val envUnlimitedExpireAt: Int?,
        @ColumnInfo(name = "env_unlimited_term")
        private val envUnlimitedTerm: Int?,
        @ColumnInfo(name = "is_env_unlimited")
        private val isEnvUnlimited: Int?,
        @ColumnInfo(name = "author_id")
        private val authorId: String?,
        @ColumnInfo(name = "collection_id")
        private val collectionId: String?,
        @ColumnInfo(name = "device_id")
        private val deviceId: String?,
        @ColumnInfo(name = "is_magazine_unlimited")
        private val isMagazineUnlimited: Int?,
        @ColumnInfo(name = "license_type", defaultValue="0")
        private val licenseType: Int?,
        @ColumnInfo(name = "price", defaultValue = "-1")
        private val price: Int?,
        @ColumnInfo(name = "category_id")
        private val categoryId: Int?,
        @ColumnInfo(name = "category_name")
        private val categoryName: String?,
        @ColumnInfo(name = "env_expire_at")
        private val envExpireAt: String?,
        @ColumnInfo(name = "unlimited_play_end_at")
        private val unlimitedPlayEndAt: String?,
        @ColumnInfo(name = "pay_aid")
        private val payAid: String?,
        @ColumnInfo(name = "unlimited_from")
        private val unlimitedFrom: String?,
        @ColumnInfo(name = "unlimited_to")
        private val unlimitedTo: String?,
        @ColumnInfo(name = "org_sales_from", defaultValue = "-1")
        private val orgSalesFrom: Long?,
        @ColumnInfo(name = "discounted_price")
        private val discountedPrice: Int?,
        @ColumnInfo(name = "discounted_at")
        private val discountedAt: String?,
        @ColumnInfo(name = "discounted_from")
        private val discountedFrom: String?,
        @ColumnInfo(name = "purchase_date")
        private val purchaseDate: String?,
        @ColumnInfo(name = "label_name")
        private val labelName: String?,
        @ColumnInfo(name = "is_trial_increased")
        private val isTrialIncreased: Int?,
        @ColumnInfo(name = "is_download_only")
        private val isDownloadOnly: Int?,
        @ColumnInfo(name = "is_validated")
        private val isValidated: Int?,
        @ColumnInfo(name = "sales_from")
        private val salesFrom: String?,
        @ColumnInfo(name = "sales_to")
        private val salesTo: String?,
        @ColumnInfo(name = "sales_stop_from")
        private val salesStopFrom: String?,
        @ColumnInfo(name = "sales_stop_to")
        private val salesStopTo: String?,
        @ColumnInfo(name = "unlimited_only")
        private val unlimitedOnly: Int?
        ) : Serializable {

        /**
         * 素材ファイルパスの記号型から実ファイルパスの文字列を返却する
         *
         * @param filePath 素材のファイルパス
         * @return String 実ファイルパス
         */
        private fun deploymentSymbolicFilePath(filePath: String): String {
            // The parameter is copied into a local var so it can be reassigned.
            var stringFilePath: String = filePath

            // startsWith only decides which prefix applies. replace then substitutes every
            // occurrence of that prefix in the string, not just the leading one. For example,
            // "internalSD:/files/ABC.concat" becomes getInternalSdPath() +
            // "/LISMO/files/ABC.concat".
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

            // A path with neither prefix, including an empty string, is returned as given.
            return stringFilePath
        }

        /**
         * 実ファイルパスの文字列から記号型のファイルパスの文字列を返却する
         * @return String 素材のファイルパス(記号型)
         */
        fun conversionSymbolicFilePath() : String? {
            // Only a path that is exactly "externalSD:" or "internalSD:" is returned unchanged,
            // because matches() must match the whole string. A path that merely starts with one of
            // these prefixes still goes through the conversion below.
            return if (filePath != null
                && !filePath!!.isEmpty()
                && !filePath!!.matches(Regex("externalSD:|internalSD:"))
            ) {
                var fixFilePath = ""
                // ディレクトリパスからコンテンツディレクトリ(******.concat)を取得する
                var dotConcatIndex: Int = filePath!!.lastIndexOf("/")
                // The path must contain at least one '/'. Otherwise lastIndexOf returns -1 and
                // substring(-1) throws. For
                // "/storage/emulated/0/Android/data/pkg/files/ABC.concat", this gives
                // "/ABC.concat".
                val contentsFileName = filePath!!.substring(dotConcatIndex)

                // コンテンツディレクトリを除いたストレージPathを取得する
                val endDirectoryPathTmp = filePath!!.substring(0, dotConcatIndex)

                // ストレージディレクトリのパスを取得する(/storage/XXXXX)
                dotConcatIndex = endDirectoryPathTmp.lastIndexOf("/")
                // The remaining parent path also needs a '/', so the full path needs at least two.
                // From the example above, storageDirectory is "/files" and endDirectoryPath is
                // "/storage/emulated/0/Android/data/pkg/" with its trailing slash kept.
                val storageDirectory = endDirectoryPathTmp.substring(dotConcatIndex)
                val endDirectoryPath = endDirectoryPathTmp.substring(0, dotConcatIndex + 1)

                // Any parent path containing either fragment is treated as internal storage, and
                // every other path is treated as external. For example, a parent of
                // "/storage/emulated/0/Android/data/pkg/" gives "internalSD:".
                fixFilePath = if (endDirectoryPath.indexOf("/emulated/0/Android/data", 0) >= 0
                    || endDirectoryPath.indexOf("/emulated/0/Android/LISMO", 0) >= 0) {
                    // 内部ストレージの場合
                    "internalSD:"
                } else {
                    // 外部ストレージの場合
                    "externalSD:"
                }

                // Only the last two path segments are kept after the prefix. For example,
                // "/storage/emulated/0/Android/data/pkg/files/ABC.concat" becomes
                // "internalSD:/files/ABC.concat", and everything above "/files" is dropped.
                fixFilePath += storageDirectory + contentsFileName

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
        fun getFullFilePath() : String?{
            // A null filePath gives null. Any non-null value is expanded from its symbolic prefix,
            // or returned unchanged if it has none.
            return filePath?.let { deploymentSymbolicFilePath(it) }
        }

        // coverImage is printed with ByteArray's default toString, which shows the array identity
        // rather than its bytes.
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
    }

}
