package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Plain holder for Room entities. TitleEntity is nested, not inner, so Room can build it without
 * an Entities instance.
 */
class Entities {
    /**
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
        private val isCompleted: String? = null,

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
        private val isUnlimited: Int? = null,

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
        // bytes. The private fields isCompleted and isUnlimited are included here even though they
        // are not readable from outside.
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

        companion object {
            /**
             * The stored table name. Renaming it points Room at a different table.
             */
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
            /**
             * The column default and the constructor default both come from these constants. A row
             * inserted without the column and an object built without the argument therefore get
             * the same value: private_flg 0 and directory_id 2.
             */
            const val NON_PRIVATE_SHELF = 0
            const val SHELF_ID_DEFAULT_VALUE = 2

            /** 非表示ステータス */
            const val SHOW_GRAY_OUT = 1
            /**
             * Supplies both the grayout_flg column default and the constructor default, so both
             * start at 0.
             */
            const val DISMISS_GRAY_OUT = 0

            /** 連載ステータス：連載継続中 */
            const val TITLE_CONTINUING = "0"

            /** 連載ステータス：連載完結 */
            const val TITLE_COMPLETION = "1"
            /**
             * Compared as text against category_id, which is a String column.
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
        }
    }

}
