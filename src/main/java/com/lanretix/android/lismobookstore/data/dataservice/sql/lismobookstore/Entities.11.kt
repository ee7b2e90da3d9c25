package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

class Entities {
    /**
     * 検索履歴テーブル
     */
    @Entity(tableName = SearchHistoryEntity.TABLE_NAME)
    data class SearchHistoryEntity(
            /**
             * 検索ID
             */
            @PrimaryKey(autoGenerate = true)
            @ColumnInfo(name = SEARCH_HISTORY_ID)
            val searchHistoryId: Int?,

            /**
             * 検索日付
             */
            @ColumnInfo(name = "date")
            val date: Int?,

            /**
             * 検索キーワード
             */
            @ColumnInfo(name = "keyword")
            val keyword: String?,

            /**
             * 履歴削除フラグ
             */
            @ColumnInfo(name = "is_valid")
            val isValid: String?,

            /**
             * DB登録日付
             */
            @ColumnInfo(name = "create_date")
            val createDate: Int?
    ) {
        /**
         * is_valid is stored as text: VALID "0" means shown, INVALID "1" means hidden, so compare
         * against these strings, not integers. searchHistoryId may be null on insert so the
         * database assigns the id.
         */
        companion object {
            /**
             * テーブル名
             */
            const val TABLE_NAME = "search_history_v1"

            /**
             * カラム名：ID
             */
            const val SEARCH_HISTORY_ID = "id"

            /**
             * 履歴非表示
             */
            const val INVALID = "1"

            /**
             * 履歴表示
             */
            const val VALID = "0"
        }

        /**
         * Replaces the generated data class output with the "SearchHistory [...]" format.
         */
        override fun toString(): String {
            return "SearchHistory [searchHistoryId=" + searchHistoryId + ", date=" + date + ", keyword=" + keyword + ", isValid=" + isValid + ", createDate=" + createDate + "]"
        }
    }

    /**
     * 検索結果タイトルテーブル
     */
    data class SearchResultTitleEntity @Ignore constructor(
        /** コレクションID  */
        @ColumnInfo(name = "collection_id")
        var collectionId: String? = null,
        /** タイトル名  */
        @ColumnInfo(name = "title_name")
        var titleName: String? = null,
        /**サムネイルファイル */
        @ColumnInfo(name = "thumbnail_file_uri")
        var thumbnailFileUri: String? = null,
        /**著者名 */
        @ColumnInfo(name = "author")
        var author: String? = null,
        /**カテゴリID */
        @ColumnInfo(name = "category_id")
        var categoryId: String? = null,
        /**完結フラグ */
        @ColumnInfo(name = "is_completed")
        var completedFlg: String? = null,
        /**私書箱フラグ */
        @ColumnInfo(name = "private_flg")
        var privateFlg: Int? = null,
        /** 販売モデルフラグ */
        @ColumnInfo(name = COLUMN_SALE_TYPE)
        var saleType: Int? = null,
        /** 読み放題モデルフラグ */
        @ColumnInfo(name = COLUMN_UNLIMITED_TYPE)
        var unlimitedType: Int? = null,
        /** 課金モデルフラグ */
        @ColumnInfo(name = COLUMN_BILLING_TYPE)
        var billingType: Int? = null
    ) {
        companion object {
            /** 販売モデルフラグ関連 */
            const val COLUMN_SALE_TYPE = "sale_type"
            /** 読み放題モデルフラグ関連 */
            const val COLUMN_UNLIMITED_TYPE = "unlimited_type"
            /** 課金モデルフラグ関連 */
            const val COLUMN_BILLING_TYPE = "billing_type"

            /** テーブル集積フラグ：なし */
            const val NOT_FREE = 0
            /** テーブル集積フラグ：いくつか該当 */
            const val SOME_FREE = 1
            /** テーブル集積フラグ：すべて該当 */
            const val ALL_FREE = 2

            /** テーブル集積フラグ：なし */
            const val NOT_UNLIMITED = 0
            /** テーブル集積フラグ：いくつか該当 */
            const val SOME_UNLIMITED = 1
            /** テーブル集積フラグ：すべて該当 */
            const val ALL_UNLIMITED = 2

            /** テーブル集積フラグ：なし */
            const val NOT_ON_SALE = 0
            /** テーブル集積フラグ：いくつか該当 */
            const val SOME_ON_SALE = 1
            /** テーブル集積フラグ：すべて該当 */
            const val ALL_ON_SALE = 2

            /**
             * Alias for the title subquery. COLUMN_ARRAY_LAST qualifies its first seven columns
             * with this name, so the query must give that subquery the same alias.
             */
            const val WORK_TABLE_RESULT = "result"
            /**
             * Alias for the subquery that supplies sale_type, unlimited_type and billing_type to
             * COLUMN_ARRAY_LAST.
             */
            const val WORK_TABLE_TYPE = "type_info"

            /** カラム結合用文字列　作品テーブル　分 */
            const val COLUMN_ARRAY_WORK = "title_v1.collection_id, title_v1.title_name, title_v1.title_name_read, " +
                    "title_v1.thumbnail_file_uri, title_v1.author, title_v1.author_read, title_v1.category_id, " +
                    "title_v1.is_completed, title_v1.private_flg, title_v1.category, title_v1.org_sales_from, " +
                    "title_v1.read_date, title_v1.purchase_date"

            /** カラム結合用文字列　作品テーブル　最後 */
            const val COLUMN_ARRAY_LAST = "$WORK_TABLE_RESULT.collection_id, $WORK_TABLE_RESULT.title_name, " +
                    "$WORK_TABLE_RESULT.thumbnail_file_uri, $WORK_TABLE_RESULT.author, $WORK_TABLE_RESULT.category_id, " +
                    "$WORK_TABLE_RESULT.is_completed, $WORK_TABLE_RESULT.private_flg, " +
                    "$WORK_TABLE_TYPE.sale_type, $WORK_TABLE_TYPE.unlimited_type, $WORK_TABLE_TYPE.billing_type"
        }
    }
}
