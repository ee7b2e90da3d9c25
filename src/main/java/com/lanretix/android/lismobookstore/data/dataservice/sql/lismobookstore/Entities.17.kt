package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * ***SQL Data types***<br/>
 * INTEGER:nullable Int, Long, Boolean<br/>
 * REAL:Float, Double<br/>
 * TEXT:nullable String<br/>
 * BLOB:ByteArray
 */
class Entities {

    /**
     * 作品情報テーブルエンティティ
     * ***Is necessary to use default values, when adding a new column.***
     */
    @Entity(
        tableName = TitleEntity.TABLE_NAME,
        indices = [
            Index(name = TitleEntity.INDEX_DIRECTORY, unique = false, value = [TitleEntity.COLUMN_SHELF_ID]),
            Index(name = TitleEntity.INDEX_TITLE_COLLECTION, unique = false, value = [TitleEntity.COLUMN_COLLECTION_ID])
        ]
    )
    /**
     * Room stores these defaultValue strings as DEFAULT clauses in the schema, so any column added
     * later needs a matching default in its migration or schema validation fails when the database
     * opens.
     */
    data class TitleEntity (
        /** 作品ID */
        @ColumnInfo(name = COLUMN_TITLE_ID) @PrimaryKey(autoGenerate = false)
        val titleId: Int?,
        /** 商品ID */
        @ColumnInfo(name = COLUMN_PRODUCTS_ID)
        val productsId: String?,
        /** 作品名　*/
        @ColumnInfo(name = COLUMN_TITLE_NAME)
        val titleName: String?,
        /** 作品名（読み）　*/
        @ColumnInfo(name = COLUMN_TITLE_NAME_READING)
        val titleNameRead: String?,
        /** カテゴリID　*/
        @ColumnInfo(name = COLUMN_CATEGORY_ID)
        val categoryId: String?,
        /** カテゴリ名　*/
        @ColumnInfo(name = COLUMN_CATEGORY_NAME)
        val category: String?,
        /** ジャンル */
        @ColumnInfo(name = COLUMN_GENRE)
        val genre: String?,
        /** 著者ID　*/
        @ColumnInfo(name = COLUMN_AUTHOR_ID)
        val authorId: String?,
        /** 著者名　*/
        @ColumnInfo(name = COLUMN_AUTHOR_NAME)
        val author: String?,
        /** 著者（読み）　*/
        @ColumnInfo(name = COLUMN_AUTHOR_NAME_READING)
        val authorRead: String?,
        /** 出版社　*/
        @ColumnInfo(name = COLUMN_PUBLISHER)
        val publisher: String?,
        /** 作品概要　*/
        @ColumnInfo(name = COLUMN_DESCRIPTION)
        val shortDescription: String?,
        /** サムネイル(BLOB)　*/
        @ColumnInfo(name = COLUMN_COVER_PICTURE)
        val coverImage: ByteArray?,
        /** 本棚ID（2:未分類固定）　*/
        @ColumnInfo(name = COLUMN_SHELF_ID, defaultValue = "2")
        val shelfId: Int?,
        /** お気に入りステータス　*/
        @ColumnInfo(name = COLUMN_READ_TYPE)
        val readType: Int?,
        /** 非公開フラグ（0:公開，1:非公開）　*/
        @ColumnInfo(name = COLUMN_PRIVACY_FLAG, defaultValue = "0")
        val privateFlg: Int?,
        /** 作品表示順序　*/
        @ColumnInfo(name = COLUMN_TITLE_ORDER)
        val titleOrder: Int?,
        /** 最終読了日時　*/
        @ColumnInfo(name = COLUMN_READ_DATE)
        val readDate: Long?,
        /** サムネイルURI */
        @ColumnInfo(name = COLUMN_COVER_PICTURE_URI)
        val thumbnailFileUri: String?,
        /** コレクションID　*/
        @ColumnInfo(name = COLUMN_COLLECTION_ID)
        val collectionId: String?,
        /** 完結フラグ(①0-連載中、1-完結、2-長期休載　②0-完結していない、1-完結した) */
        @ColumnInfo(name = COLUMN_COMPLETION_FLAG)
        val isCompleted: String?,
        /** 掲載誌ID　*/
        @ColumnInfo(name = COLUMN_MAGAZINE_ID)
        val magazineCategoryId: String?,
        /** 掲載誌　*/
        @ColumnInfo(name = COLUMN_MAGAZINE_NAME)
        val magazineCategory: String?,
        /** FRE撮る制御フラグ　*/
        @ColumnInfo(name = COLUMN_GRAYOUT_FLAG, defaultValue = "0")
        val grayoutFlg: Int?,
        /** レーベル名、電子版限定（作品固有コードCOM,DECで取得したlabel）　*/
        @ColumnInfo(name = COLUMN_LABEL_NAME)
        val labelName: String?,
        /** 掲載誌名　*/
        @ColumnInfo(name = COLUMN_MAGAZINE_NAME_CONTENT)
        val magazineName: String?,
        /** フォローステータス(0:フォロー解除 1:フォロー)　*/
        @ColumnInfo(name = COLUMN_FOLLOW_STATUS)
        val followStatus: Int?,
        /** 聴き放題フラグ　**/
        @ColumnInfo(name = COLUMN_IS_UNLIMITED)
        val isUnlimited: Int?,
        /** 配信期限フラグ(0: 配信期限アイテムなし 1: 配信期限アイテムあり)　**/
        @ColumnInfo(name = COLUMN_HAS_EXPIRED_ITEM)
        val hasExpiredItem: Int?,
        /** 購入品の購入可能期間　**/
        @ColumnInfo(name = COLUMN_ORG_SALES_FROM)
        val orgSalesFrom: Long?,
        /** 閲覧開始時刻　**/
        @ColumnInfo(name = COLUMN_BROWSE_START_TIME)
        val browseStartTime: Long?,
        /** 購入日時 app display_purchased_date **/
        @ColumnInfo(name = COLUMN_PURCHASED_DATE)
        val purchaseDate: String?
    ) {

        // These strings are the table, column and index names stored on disk, so changing one is a
        // schema change that needs a migration.
        companion object {
            const val TABLE_NAME = "title_v1"
            const val COLUMN_TITLE_ID = "title_id"
            const val COLUMN_PRODUCTS_ID = "products_id"
            const val COLUMN_TITLE_NAME = "title_name"
            const val COLUMN_TITLE_NAME_READING = "title_name_read"
            const val COLUMN_CATEGORY_ID = "category_id"
            const val COLUMN_CATEGORY_NAME = "category"
            const val COLUMN_GENRE = "genre"
            const val COLUMN_AUTHOR_ID = "author_id"
            const val COLUMN_AUTHOR_NAME = "author"
            const val COLUMN_AUTHOR_NAME_READING = "author_read"
            const val COLUMN_PUBLISHER = "publisher"
            const val COLUMN_DESCRIPTION = "short_description"
            const val COLUMN_COVER_PICTURE = "cover_image"
            /**
             * The shelf property is stored under "directory_id", and the index below is named
             * after that column, so keep both names in step.
             */
            const val COLUMN_SHELF_ID = "directory_id"
            const val COLUMN_READ_TYPE = "read_type"
            const val COLUMN_PRIVACY_FLAG = "private_flg"
            const val COLUMN_TITLE_ORDER = "title_order"
            const val COLUMN_READ_DATE = "read_date"
            const val COLUMN_COVER_PICTURE_URI = "thumbnail_file_uri"
            const val COLUMN_COLLECTION_ID = "collection_id"
            const val COLUMN_COMPLETION_FLAG = "is_completed"
            const val COLUMN_MAGAZINE_ID = "magazine_category_id"
            const val COLUMN_MAGAZINE_NAME = "magazine_category"
            const val COLUMN_GRAYOUT_FLAG = "grayout_flg"
            const val COLUMN_LABEL_NAME = "label_name"
            const val COLUMN_MAGAZINE_NAME_CONTENT = "magazine_name"
            const val COLUMN_FOLLOW_STATUS = "follow_status"
            const val COLUMN_IS_UNLIMITED = "is_unlimited"
            const val COLUMN_HAS_EXPIRED_ITEM = "has_expired_item"
            const val COLUMN_ORG_SALES_FROM = "org_sales_from"
            const val COLUMN_BROWSE_START_TIME = "browse_start_time"
            const val COLUMN_PURCHASED_DATE = "purchase_date"

            const val INDEX_DIRECTORY = "directoryid_index"
            const val INDEX_TITLE_COLLECTION = "title_collectionid_index"
        }

        /**
         * Computes **the hash code** with the prime 31.
         */
        override fun hashCode(): Int {
            // Each nullable field adds 0 when null, and the field order fixes the result. With
            // titleId = 1 and productsId null, the value is 31 after the next line. Int overflow
            // wraps silently.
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
            // The array is hashed by its contents rather than by identity, so two copies of the
            // same image bytes give the same hash.
            result = 31 * result + (coverImage?.contentHashCode() ?: 0)
            result = 31 * result + (shelfId?.hashCode() ?: 0)
            result = 31 * result + (readType?.hashCode() ?: 0)
            result = 31 * result + (privateFlg?.hashCode() ?: 0)
            result = 31 * result + (titleOrder?.hashCode() ?: 0)
            // Long.hashCode folds the high and low 32 bits together, so timestamps that differ
            // only in the high bits still hash differently.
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

            // equals is still the data class default, which compares coverImage by reference, so
            // only the same array instance makes two entities equal.
            return result
        }

    }

    /**
     * aid is the non-null primary key. syncStatus is a var, so a row can be marked as synced in
     * place before it is written back.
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
        /**
         * Queries on this table use these names, and changing one needs a migration.
         */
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
         * All three fields are compared, not just the key, so two entries with the same aid but a
         * different syncStatus or operation are not equal.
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
         * This uses the same three fields as equals, so equal entries always hash the same. Int
         * fields are added directly: with aid hash h, syncStatus 1 and operation 0, the result is
         * 961h + 31.
         */
        override fun hashCode(): Int {
            var result = aid.hashCode()
            result = 31 * result + syncStatus
            result = 31 * result + operation
            return result
        }

    }

}
