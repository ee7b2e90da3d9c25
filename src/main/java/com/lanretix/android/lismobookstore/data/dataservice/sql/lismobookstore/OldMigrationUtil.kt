/*
 * Defines and migrates the SQLite schema of the bookstore's local library: titles, items,
 * directories, the download list, licenses and browse history. Nested objects hold the table and
 * column names, and the get*CreateSql builders turn them into table bodies that lack the CREATE
 * keyword, so callers prepend "CREATE TABLE IF NOT EXISTS ". createNewTable builds a fresh
 * database, seeds the directory rows and adds the version 8 history table. The upgradeDBVersion
 * methods add missing columns one at a time through SqlUtil.addColumnIfNotExist, and updateColumn
 * rebuilds a whole table through a temporary copy. Each step can be re-run, because it uses IF NOT
 * EXISTS, INSERT OR IGNORE or a column probe.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import android.database.sqlite.SQLiteException
import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import app.util.LogUtils

/**
 * A stateless singleton: every member is a constant, a nested name holder or a function that acts
 * only on the database passed in. Calls from several migrations therefore share nothing but that
 * database. Within TitleColumn, the COLUMNS arrays refer to constants declared further down. This
 * works because const vals are inlined at compile time, so declaration order does not matter.
 */
object OldMigrationUtil {
    /**
     * BrowseHistoryテーブル列情報<br>
     */
    object BrowseHistoryColumn {
        // テーブル名
        const val TABLE_NAME = "browse_history_v2" // 履歴テーブル名
        // AP会員ID
        const val AID = "aid"
        // 行（項目）番号
        const val BROWSE_HISTORY_ID = "browse_history_id"
        // ファイル種別
        const val FILE_TYPE = "file_type"

        // 読了フラグ
        const val FINISH_FLAG = "finish_flag"
        // 再生終了日時
        const val PLAY_END_DATETIME = "play_end_datetime"
        // 再生開始日時
        const val PLAY_START_DATETIME = "play_start_datetime"
        // ストアサービスID
        const val STORE_SERVICE_ID = "store_service_id"
    }

    /**
     * デリバリーファイル情報テーブル列情報<br>
     */
    object DeliverySampleColumn {
        // テーブル名
        const val TABLE_NAME = "delivery_sample_v1" // 配信ファイルテーブル名
    }

    /**
     * ディレクトリテーブル列情報<br>
     */
    object DirectoryColumn {
        // テーブル名
        const val TABLE_NAME = "directory_v1" // ディレクトリテーブル名
        // ディレクトリID
        const val DIRECTORY_ID = "directory_id"
        // ダミー1
        const val DUMMY1 = "dummy1"
        // ダミー2
        const val DUMMY2 = "dummy2"
        // ダミー3
        const val DUMMY3 = "dummy3"
        // ディレクトリ名称
        const val DIRECTORY_NAME = "directory_name"
        // ディレクトリ順
        const val DIRECTORY_ORDER = "directory_order"
        // 参照制限フラグ
        const val PRIVATE_FLG = "private_flg"
        /**
         * Declared with DEFAULT 1 in getDirectoryCreateSql, but all five seeded rows in
         * createNewTable write 0 in this position. Only rows inserted without this column get 1.
         */
        const val CHANGE_ENABLE_FLAG = "change_enable_flg"
    }

    /**
     * ダウンロードリストテーブル列情報<br>
     */
    object DownloadListColumn {
        // テーブル名
        const val TABLE_NAME = "download_list_v1" // ダウンロードリストテーブル
        /**
         * Fits the tmp_tabale argument of updateColumn. The rename there fails if a table with
         * this name already exists, so this name must be free before a rebuild starts.
         */
        const val TMP_TABLE_NAME = "tmp_download_list_v1" // 一時ダウンロードリストテーブル
        // ダウンロードリストID
        const val DOWNLOADLIST_ID = "downloadlist_id"
        // サービス商品番号
        const val PRODUCTS_ID = "products_id"
        // 区分
        const val DIVISION_ID = "division_id"
        // 項目番号
        const val ITEM_ID = "item_id"
        // エラーコード
        const val ERRCODE = "err_code"
        // ダウンロード進捗率
        const val DL_PROGRESS = "dl_progress"
        // ダウンロードステータス
        const val DL_STATUS = "dl_status"
        // コンテンツ名
        const val CONTENT_NAME = "contents_name"
        // 著者
        const val AUTHOR = "author"
        // ファイルサイズ
        const val FILE_SIZE = "file_size"
        // リスト種別
        const val LIST_TYPE = "list_type"
        // ダウンロード順
        const val DOWNLOAD_ORDER = "download_order"
        /** ダウンロード完了日時 */
        const val DL_COMPLETE_TIME = "download_complete_time"

        /** タイトル名  */
        const val TITLE_NAME = "title_name"
        // ファイルID
        const val FILE_ID = "file_id"

        /** エラー時メッセージ  */
        const val EX_MSG = "ex_msg"
    }

    /**
     * コンテンツ情報テーブル列情報<br>
     */
    object ItemColumn {
        /**
         * Primary-key table for items; getItemCreateSql builds it with item_id as the key, and
         * upgradeDBVersion10 through 15 add their columns to it.
         */
        const val TABLE_NAME = "item_v1" // 項目テーブル名
        /**
         * Same role as the other TMP_TABLE_NAME constants: passed as the temporary name to
         * updateColumn, which drops it again once the copy has succeeded.
         */
        const val TMP_TABLE_NAME = "tmp_item_v1" // 一時項目テーブル名
        // 項目番号
        const val ITEM_ID = "item_id"
        // タイトルID
        const val TITLE_ID = "title_id"
        // コンテンツ名
        const val CONTENTS_NAME = "contents_name"
        // コンテンツ名読み
        const val CONTENTS_NAME_READ = "contents_name_read"
        // サービス商品番号
        const val PRODUCTS_ID = "products_id"
        // 区分
        const val DIVISION_ID = "division_id"
        // 著者名
        const val AUTHOR = "author"
        // 著者名読み
        const val AUTHOR_READ = "author_read"
        // リニューアル制限期間
        const val RENEWABLE_LIMITED_PERIOD = "renewable_limited_period"
        // リニューアル制限回数
        const val RENEWABLE_LIMITED_NUMBER = "renewable_limited_number"
        // リニューアル制限期限
        const val RENEWABLE_LIMITED_TERM = "renewable_limited_term"
        // ロックフラグ
        const val PRIVATE_FLG = "private_flg"
        /** 音声やテキストの区分  */
        const val KDR_FMT_TYPE = "kdr_fmt_type"
        /** アンタイフラグ  */
        const val UN_PURCHASE_FLG = "un_purchase_flg"
        /** ファイルID  */
        const val FILE_ID = "file_id"
        /** コンテンツ更新日時  */
        const val CONTENTS_UPDATE_TIME = "contents_update_time"
        /** サンプルの有無  */
        const val HAS_SAMPLE = "has_sample"
        /** 有効/無効  */
        const val IS_AVAILABLE = "is_available"
        /** 利用制限付きOfflineモード用  */
        const val IS_UNLIMITED = "is_unlimited"
        /** AP会員ID  */
        const val AID = "aid"
        /** ジャンルID  */
        const val GENRE_ID = "genre_id"
        /** ジャンル名  */
        const val GENRE_NAME = "genre_name"
        /** コレクション内の並び順。  */
        const val COLLECTION_INDEX = "collection_index"
        /** 成人向けフラグ。  */
        const val IS_ADULT = "is_adult"
        /** 雑誌のタイトル名。  */
        const val MAGAZINE_NAME = "magazine_name"
        /** 出版社名。  */
        const val PUBLISHER_NAME = "publisher_name"
        /** サムネイルカバー画像のURL。  */
        const val THUMBNAL_FILE_URI = "thumbnail_file_uri"
        /** 購入時のdevice.count  */
        const val ENV_DEVICE_COUNT = "env_device_count"
        /** 購入時のlicense.download_limit.time  */
        const val ENV_DOWNLOAD_TERM = "env_download_term"
        /** 購入時のlicense.use_limit.unlimited.expire_at  */
        const val ENV_UNLIMITED_EXPIRE_AT = "env_unlimited_expire_at"
        /** 購入時のlicense.use_limit.unlimited.term  */
        const val ENV_UNLIMITED_TERM = "env_unlimited_term"
        /** 購入時のlicense.use_limit.env_available.expire_at  */
        const val ENV_EXPIRE_AT = "env_expire_at"
        /** 利用制限付きOfflineモード用  */
        const val UNLIMITED_PLAY_END_AT = "unlimited_play_end_at"
        /** 購入時のlicense.use_limit.unlimited.env_available  */
        const val IS_ENV_UNLIMITED = "is_env_unlimited"
        /** 著者ID  */
        const val AUTHOR_ID = "author_id"
        /** コレクションID  */
        const val COLLECTION_ID = "collection_id"
        /** デバイスID（実機）  */
        const val DEVICE_ID = "device_id"
        /**
         * コンテンツ金額を表すカラム名。
         */
        const val PRICE = "price"
        /** 雑誌の定期フラグ格納のための列  */
        const val IS_MAGAZINE_UNLIMITED = "is_magazine_unlimited"
        /**
         * Added as INTEGER DEFAULT 0 both by upgradeDBVersion11 and by getItemCreateSql, so fresh
         * and upgraded databases give old rows the same value of 0.
         */
        const val LICENSE_TYPE = "license_type"
        /**
         * カテゴリー
         */
        const val CATEGORY_ID = "category_id"
        /**
         * TEXT in both getItemCreateSql and upgradeDBVersion12, whereas CATEGORY_ID in this object
         * is INTEGER. TitleColumn.CATEGORY_ID, by contrast, is TEXT.
         */
        const val CATEGORY_NAME = "category_name"
        /** 購入時のlicense.pay_aid  */
        const val PAY_AID = "pay_aid"

        /** 正規表示用の購入日時  */
        const val UNLIMITED_FROM = "unlimited_from"
        /** サンプルダウンロード期間開始日（yyyy-MM-dd）  */
        const val SAMPLE_DOWNLOAD_START_POSSIBLE_DATE = "sample_download_start_possible_date"
        /** サンプルダウンロード期間終了日（yyyy-MM-dd）  */
        const val SAMPLE_DOWNLOAD_LIMIT_DATE = "sample_download_limit_date"
        /** ダウンロード完了種別  */
        const val DOWNLOAD_COMPLETE_TYPE = "download_complete_type"
        // ファイルサイズ
        const val FILE_SIZE = "file_size"
        /**
         * 元々の販売日時
         */
        const val ORG_SALES_FROM = "org_sales_from"

        ///////////////////////////////バージョン6までの列
        /** ビューワータイプ  */
        const val VIEWER_TYPE = "viewer_type"
        /** ダウンロード日時  */
        const val DOWNLOAD_TIME = "download_time"
        /** 閲覧開始日付  */
        const val BROWSE_START_TIME = "browse_start_time"
        /** 紙書籍読み取り種別  */
        const val READ_TYPE = "read_type"
        /** 定額制フラグ  */
        const val SUBSCRIPTION_FLG = "subscription_flg"
        /** サンプルダウンロードフラグ  */
        const val SAMPLE_FLG = "sample_flg"
        /** ダウンロードステータス  */
        const val DOWNLOAD_STATUS = "download_status"

        /** カバー画像格納パス  */
        const val FILE_PATH = "file_path"
        /** 閲覧回数  */
        const val VIEWS = "views"
        /** リニューアル閲覧回数  */
        const val RENEWABLE_VIEWS = "renewable_views"
        /** パフォーマンス情報  */
        const val PERFORMANCE_INFO = "performance_info"
        /** 概要  */
        const val SHORT_DESCRIPTION = "short_description"
        /** カバー画像  */
        const val COVER_IMAGE = "cover_image"
        /** 表示タイプ  */
        const val DISPLAY_TYPE = "display_type"
        /**
         * In this file, only getItemCreateSql declares this column and FORMAT_ID. No upgrade
         * method adds them and the version 6 list leaves them out, so they exist only in item
         * tables built from the create SQL.
         */
        const val IID = "iid"
        /**
         * Declared as TEXT next to IID and FILE_ID in getItemCreateSql.
         */
        const val FORMAT_ID = "format_id"
    }

    /**
     * ライセンス情報テーブル列情報
     */
    object LicenseColumn {
        /**
         * Created both by createNewTable and by upgradeDBVersion13. Both use IF NOT EXISTS, so
         * running both on one database is harmless.
         */
        const val TABLE_NAME = "license_v1"

        /**
         * Sole primary key, declared INTEGER. SQLite therefore makes it an alias of rowid, and
         * inserting null here assigns the next id.
         */
        const val LICENSE_ID = "license_id"
        const val ITEM_ID = "item_id"
        const val CONTENT_ID = "content_id"
        const val SERVICE_ID = "service_id"
        /**
         * The two start/end pairs, suffixed 0 and 1, are all stored as TEXT, so any comparison of
         * them is a string comparison unless a caller converts them.
         */
        const val START_DATE0 = "start_date0"
        const val END_DATE0 = "end_date0"
        const val START_DATE1 = "start_date1"
        const val END_DATE1 = "end_date1"

    }

    /**
     * タイトルテーブル列情報<br>
     */
    object TitleColumn {
        /**
         * タイトルテーブルの全カラム
         */
        val COLUMNS = arrayOf(
            TITLE_ID,
            PRODUCTS_ID,
            TITLE_NAME,
            TITLE_NAME_READ,
            CATEGORY_ID,
            CATEGORY,
            GENRE,
            AUTHOR_ID,
            AUTHOR,
            AUTHOR_READ,
            PUBLISHER,
            SHORT_DESCRIPTION,
            COVER_IMAGE,
            DIRECTORY_ID,
            READ_TYPE,
            PRIVATE_FLG,
            TITLE_ORDER,
            READ_DATE,
            THUMBNAIL_FILE_URI,
            COLLECTION_ID,
            IS_COMPLETED,
            MAGAZINE_CATEGORY_ID,
            MAGAZINE_CATEGORY,
            GRAYOUT_FLG
        )
        /**
         * タイトルテーブルのカラム(画像除くバージョン)
         */
        val NO_IMAGE_COLUMNS = arrayOf(
            TITLE_ID,
            PRODUCTS_ID,
            TITLE_NAME,
            TITLE_NAME_READ,
            CATEGORY_ID,
            CATEGORY,
            GENRE,
            AUTHOR_ID,
            AUTHOR,
            AUTHOR_READ,
            PUBLISHER,
            SHORT_DESCRIPTION,
            DIRECTORY_ID,
            READ_TYPE,
            PRIVATE_FLG,
            TITLE_ORDER,
            READ_DATE,
            THUMBNAIL_FILE_URI,
            COLLECTION_ID,
            IS_COMPLETED,
            MAGAZINE_CATEGORY_ID,
            MAGAZINE_CATEGORY,
            GRAYOUT_FLG
        )
        /**
         * Target of the directoryid_index created in createNewTable. DIRECTORY_ID defaults to 2
         * here, the id of the third directory row seeded there.
         */
        const val TABLE_NAME = "title_v1" // タイトルテーブル名

        /**
         * Temporary name for rebuilding the title table through updateColumn. It must not already
         * exist when that method renames the table.
         */
        const val TMP_TABLE_NAME = "tmp_title_v1" // 一時タイトルテーブル名

        // データベース上でSELECT処理上の並び順で使用するID
        const val ROWID = "rowid"

        // 固定値で管理 サービス内で参照されるID
        const val TITLE_ID = "title_id"

        // URLより来るコンテンツ毎に割り振られているID
        const val PRODUCTS_ID = "products_id"

        // コンテンツ名
        const val TITLE_NAME = "title_name"

        // コンテンツ（タイトル）名読み
        const val TITLE_NAME_READ = "title_name_read"

        // 著者ID
        const val AUTHOR_ID = "author_id"

        // 著者
        const val AUTHOR = "author"
        // 著者読み
        const val AUTHOR_READ = "author_read"

        // ディレクトリID
        const val DIRECTORY_ID = "directory_id"

        // タイトルの並び順
        const val TITLE_ORDER = "title_order"

        // 紙書籍の読み取り種別
        const val READ_TYPE = "read_type"

        // ロックを表すフラグ
        const val PRIVATE_FLG = "private_flg"

        // 隠しタイトルフラグ
        const val GRAYOUT_FLG = "grayout_flg"

        // 雑誌カテゴリーID
        const val MAGAZINE_CATEGORY_ID = "magazine_category_id"

        // 雑誌カテゴリー名
        const val MAGAZINE_CATEGORY = "magazine_category"

        // カテゴリーID
        const val CATEGORY_ID = "category_id"

        // カテゴリー
        const val CATEGORY = "category"

        // ジャンル名
        const val GENRE = "genre"

        // 日付
        const val READ_DATE = "read_date"

        // 概要
        const val SHORT_DESCRIPTION = "short_description"

        // 発行者（出版社）
        const val PUBLISHER = "publisher"

        // カバー画像
        const val COVER_IMAGE = "cover_image"

        /** サムネイルカバー画像のURL。  */
        const val THUMBNAIL_FILE_URI = "thumbnail_file_uri"

        // コレクションID
        const val COLLECTION_ID = "collection_id"

        // 完結済か否か
        const val IS_COMPLETED = "is_completed"

    }

    /**
     * 空のテーブル作成
     * 追加するときは、管理クラスにも追加忘れずに
     */
    fun createNewTable(sqlitedatabase: SupportSQLiteDatabase) {
        //タイトルテーブル
        sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS " + getTitleCreateSql())

        // 項目テーブル：空
        sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS " + getItemCreateSql())

        // ディレクトリテーブル
        sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS " + getDirectoryCreateSql())

        // ダウンロードリストテーブル
        sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS " + getDownloadListCreateSql())

        // ライセンステーブル
        sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS " + getLicenseCreateSql())

        // ディレクトリテーブル：初期データ
        sqlitedatabase.execSQL("INSERT OR IGNORE INTO " + DirectoryColumn.TABLE_NAME +
                " values(0, 'DLリスト'  , 1, 0, 0,null, null, null); ")
        // The seeded rows write all eight columns positionally in getDirectoryCreateSql order: id,
        // name, order, private flag, change flag and three dummies. Row 3 is the only one with
        // private_flg 1. INSERT OR IGNORE skips any id already present, so rerunning
        // createNewTable keeps user edits and adds no duplicates.
        sqlitedatabase.execSQL("INSERT OR IGNORE INTO " + DirectoryColumn.TABLE_NAME +
                " values(1, '履歴'   , 2, 0, 0,null, null, null); ")
        // directory_id 2 gets directory_order 3. It is the row that TitleColumn.DIRECTORY_ID falls
        // back to through its DEFAULT 2.
        sqlitedatabase.execSQL("INSERT OR IGNORE INTO " + DirectoryColumn.TABLE_NAME +
                " values(2, '本棚', 3, 0, 0,null, null, null); ")
        // The only seeded directory with private_flg set to 1; every other seeded row writes 0
        // there.
        sqlitedatabase.execSQL("INSERT OR IGNORE INTO " + DirectoryColumn.TABLE_NAME +
                " values(3, '書庫', 4, 1, 0,null, null, null); ")
        // directory_order 0 places this row before the others, which use orders 1 to 4, whenever
        // directories are sorted ascending by order.
        sqlitedatabase.execSQL("INSERT OR IGNORE INTO " + DirectoryColumn.TABLE_NAME +
                " values(4, '本棚を追加'  , 0, 0, 0,null, null, null); ")


        // インデックス
        // ディレクトリID
        sqlitedatabase.execSQL("create index IF NOT EXISTS directoryid_index" + " on " +
                TitleColumn.TABLE_NAME + "(" + TitleColumn.DIRECTORY_ID + ")")

        // Runs last so that a freshly created database also has the browse history table that
        // version 8 introduced. Databases upgraded to version 8 get the same table by calling this
        // method directly.
        createNewTableDBVersion8(sqlitedatabase)
    }

    /**
     * DBバージョン8の新規TABLE一式<br></br>
     * browse_history_vX用
     */
    fun createNewTableDBVersion8(sqlitedatabase: SupportSQLiteDatabase) {
        //TABLEの新規作成一式

        sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS " + getReadHistoryCreateSql())

    }


    /**
     * DBバージョン6の項目以外列を抜いたSQL
     */
    fun getDBVer6TitleColumnSql(): StringBuilder {
        // Lists, comma-separated with no trailing comma, the first 18 columns of getTitleCreateSql
        // in the same order. The result can fill both column lists of updateColumn, which copy by
        // position.
        val strBuilder = StringBuilder()
            .append(TitleColumn.TITLE_ID)
            .append(", ")
            .append(TitleColumn.PRODUCTS_ID)
            .append(", ")
            .append(TitleColumn.TITLE_NAME)
            .append(", ")
            .append(TitleColumn.TITLE_NAME_READ)
            .append(", ")
            .append(TitleColumn.CATEGORY_ID)
            .append(", ")
            .append(TitleColumn.CATEGORY)
            .append(", ")
            .append(TitleColumn.GENRE)
            .append(", ")
            .append(TitleColumn.AUTHOR_ID)
            .append(", ")
            .append(TitleColumn.AUTHOR)
            .append(", ")
            .append(TitleColumn.AUTHOR_READ)
            .append(", ")
            .append(TitleColumn.PUBLISHER)
            .append(", ")
            .append(TitleColumn.SHORT_DESCRIPTION)
            .append(", ")
            .append(TitleColumn.COVER_IMAGE)
            .append(", ")
            .append(TitleColumn.DIRECTORY_ID)
            .append(", ")
            .append(TitleColumn.READ_TYPE)
            .append(", ")
            .append(TitleColumn.PRIVATE_FLG)
            .append(", ")
            .append(TitleColumn.TITLE_ORDER)
            .append(", ")
            .append(TitleColumn.READ_DATE)
        // A new builder on each call, so callers can append to it without affecting other calls.
        return strBuilder
    }

    /**
     * DBバージョン6の項目以外列を抜いたSQL
     */
    fun getDBVer6ItemColumnSql(): StringBuilder {
        // Matches the first 28 columns of getItemCreateSql one to one, from item_id through
        // un_purchase_flg. Columns after that, starting with iid, are left out and take their
        // defaults or null when copied through updateColumn.
        val strBuilder = StringBuilder()
            .append(ItemColumn.ITEM_ID).append(", ")
            .append(ItemColumn.TITLE_ID).append(", ")
            .append(ItemColumn.PRODUCTS_ID).append(", ")
            .append(ItemColumn.DIVISION_ID).append(", ")
            .append(ItemColumn.VIEWER_TYPE).append(", ")
            .append(ItemColumn.FILE_SIZE).append(", ")
            .append(ItemColumn.CONTENTS_NAME).append(", ")
            .append(ItemColumn.CONTENTS_NAME_READ).append(", ")
            .append(ItemColumn.AUTHOR).append(", ")
            .append(ItemColumn.AUTHOR_READ).append(", ")
            .append(ItemColumn.RENEWABLE_LIMITED_PERIOD).append(", ")
            .append(ItemColumn.RENEWABLE_LIMITED_TERM).append(", ")
            .append(ItemColumn.RENEWABLE_LIMITED_NUMBER).append(", ")
            .append(ItemColumn.DOWNLOAD_TIME).append(", ")
            .append(ItemColumn.BROWSE_START_TIME).append(", ")
            .append(ItemColumn.READ_TYPE).append(", ")
            .append(ItemColumn.SUBSCRIPTION_FLG).append(", ")
            .append(ItemColumn.SAMPLE_FLG).append(", ")
            .append(ItemColumn.DOWNLOAD_STATUS).append(", ")
            .append(ItemColumn.COVER_IMAGE).append(", ")
            .append(ItemColumn.FILE_PATH).append(", ")
            .append(ItemColumn.VIEWS).append(", ")
            .append(ItemColumn.RENEWABLE_VIEWS).append(", ")
            .append(ItemColumn.PERFORMANCE_INFO).append(", ")
            .append(ItemColumn.SHORT_DESCRIPTION).append(", ")
            .append(ItemColumn.PRIVATE_FLG).append(", ")
            .append(ItemColumn.KDR_FMT_TYPE).append(", ")
            .append(ItemColumn.UN_PURCHASE_FLG)

        // Returned as a builder; string concatenation or toString turns it into the column list
        // that SQL needs.
        return strBuilder
    }

    /**
     * DBバージョン6の項目以外列を抜いたSQL
     */
    fun getDBVer6DownloadListColumnSql(): StringBuilder {
        // Matches the first 13 columns of getDownloadListCreateSql. FILE_ID and EX_MSG come after
        // them and are left out, so rows copied with this list get null there.
        val strBuilder = StringBuilder()
            .append(DownloadListColumn.DOWNLOADLIST_ID).append(", ")
            .append(DownloadListColumn.PRODUCTS_ID).append(", ")
            .append(DownloadListColumn.DIVISION_ID).append(", ")
            .append(DownloadListColumn.ITEM_ID).append(", ")
            .append(DownloadListColumn.ERRCODE).append(", ")
            .append(DownloadListColumn.DL_PROGRESS).append(", ")
            .append(DownloadListColumn.DL_STATUS).append(", ")
            .append(DownloadListColumn.TITLE_NAME).append(", ")
            .append(DownloadListColumn.AUTHOR).append(", ")
            .append(DownloadListColumn.FILE_SIZE).append(", ")
            .append(DownloadListColumn.LIST_TYPE).append(", ")
            .append(DownloadListColumn.DOWNLOAD_ORDER).append(", ")
            .append(DownloadListColumn.DL_COMPLETE_TIME)
        // No trailing separator, so the text can go straight into the parentheses of an INSERT
        // column list.
        return strBuilder
    }

    /**
     * カラムアップデート（項目名変更やstringのまま書き換えたい時用）
     *
     * @param createTableSQL 作成するテーブル定義SQL
     * @param table 対象テーブル名
     * @param tmp_tabale 一時保存用テーブル名
     * @param table_column 対象テーブルカラム名（先勝ちのため変更後の値）
     * @param tmp_table_column 一時テーブルから取得するカラム（指定なし:* or 指定あり:カラム名(,区切り)）
     */
    fun updateColumn(
        db: SupportSQLiteDatabase,
        createTableSQL: String,
        table: String,
        tmp_tabale: String,
        table_column: String,
        tmp_table_column: String
    ) {

        // ---------------------------------------------
        // 一時テーブルへ退避してから新規作成
        // ---------------------------------------------

        db.execSQL("ALTER TABLE " + table + " RENAME TO " + tmp_tabale)

        // createTableSQL must start with the name of the table, as the get*CreateSql builders do,
        // and that name should equal table. The rename above has just freed that name, so IF NOT
        // EXISTS does not skip the creation. If the name differed, the copy below would target a
        // table that does not exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS $createTableSQL")

        // ---------------------------------------------
        // 一時テーブルからデータを移す
        // ---------------------------------------------
        val sql =
            "INSERT INTO $table ($table_column) SELECT $tmp_table_column FROM $tmp_tabale"
        // Columns are matched by position. For example, table_column "a, b" with tmp_table_column
        // "x, y" copies x into a and y into b. Passing "*" requires the temporary table to have
        // exactly as many columns as table_column names. Columns that are not listed get their
        // DEFAULT or null.
        db.execSQL(sql)

        // Reached only if the copy succeeds. If the INSERT throws, this line is skipped and the
        // old rows stay in the table under the temporary name.
        db.execSQL("DROP TABLE $tmp_tabale")
    }

    /**
     * DBバージョン10
     */
    fun upgradeDBVersion10(sqLiteDatabase: SupportSQLiteDatabase) {
        // DEVICE_ID
        SqlUtil.addColumnIfNotExist(
            sqLiteDatabase, ItemColumn.TABLE_NAME, ItemColumn.DEVICE_ID,
            SqlUtil.COLUMN_TYPE.TEXT, null
        )
    }

    /**
     * DBバージョン11
     */
    fun upgradeDBVersion11(sqLiteDatabase: SupportSQLiteDatabase) {
        // 雑誌の定期フラグ保持するよう列を追加する
        // IS_MAGAZINE_UNLIMITED
        SqlUtil.addColumnIfNotExist(
            sqLiteDatabase, ItemColumn.TABLE_NAME, ItemColumn.IS_MAGAZINE_UNLIMITED,
            SqlUtil.COLUMN_TYPE.INTEGER, null
        )

        // LICENSE_TYPE
        SqlUtil.addColumnIfNotExist(
            sqLiteDatabase, ItemColumn.TABLE_NAME, ItemColumn.LICENSE_TYPE,
            SqlUtil.COLUMN_TYPE.INTEGER, "0"
        )

        // MAGAZINE_CATEGORY_ID
        SqlUtil.addColumnIfNotExist(
            sqLiteDatabase, TitleColumn.TABLE_NAME, TitleColumn.MAGAZINE_CATEGORY_ID,
            SqlUtil.COLUMN_TYPE.TEXT, null
        )

        // MAGAZINE_CATEGORY
        SqlUtil.addColumnIfNotExist(
            sqLiteDatabase, TitleColumn.TABLE_NAME, TitleColumn.MAGAZINE_CATEGORY,
            SqlUtil.COLUMN_TYPE.TEXT, null
        )

    }

    /**
     * DBバージョン12
     */
    fun upgradeDBVersion12(sqLiteDatabase: SupportSQLiteDatabase) {
        // コンテンツ単価
        SqlUtil.addColumnIfNotExist(
            sqLiteDatabase,
            ItemColumn.TABLE_NAME,
            ItemColumn.PRICE,
            SqlUtil.COLUMN_TYPE.INTEGER,
            "-1"
        )

        // カテゴリID
        SqlUtil.addColumnIfNotExist(
            sqLiteDatabase,
            ItemColumn.TABLE_NAME,
            ItemColumn.CATEGORY_ID,
            SqlUtil.COLUMN_TYPE.INTEGER,
            null
        )

        // カテゴリ名
        SqlUtil.addColumnIfNotExist(
            sqLiteDatabase,
            ItemColumn.TABLE_NAME,
            ItemColumn.CATEGORY_NAME,
            SqlUtil.COLUMN_TYPE.TEXT,
            null
        )
    }

    /**
     * bsSelectVersion decides whether the two item columns below are added. For example, 6 adds
     * only the license table and grayout_flg, while 7 or higher also adds env_expire_at and
     * unlimited_play_end_at.
     */
    fun upgradeDBVersion13(
        sqLiteDatabase: SupportSQLiteDatabase,
        bsSelectVersion: Int
    ) {
        // Same body as in createNewTable. IF NOT EXISTS makes this a no-op on databases that
        // already have license_v1.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + getLicenseCreateSql())

        // 隠しタイトルフラグ
        SqlUtil.addColumnIfNotExist(
            sqLiteDatabase,
            TitleColumn.TABLE_NAME,
            TitleColumn.GRAYOUT_FLG,
            SqlUtil.COLUMN_TYPE.INTEGER,
            "0"
        )

        // Both columns are already part of getItemCreateSql, so on a freshly created database the
        // probes inside addColumnIfNotExist succeed and nothing is altered.
        if (bsSelectVersion >= 7) {
            // TEXT with no default, so rows that already exist read null in this column.
            SqlUtil.addColumnIfNotExist(sqLiteDatabase, ItemColumn.TABLE_NAME, ItemColumn.ENV_EXPIRE_AT, SqlUtil.COLUMN_TYPE.TEXT, null)

            // Also TEXT with a null default, matching its declaration in getItemCreateSql.
            SqlUtil.addColumnIfNotExist(sqLiteDatabase, ItemColumn.TABLE_NAME, ItemColumn.UNLIMITED_PLAY_END_AT, SqlUtil.COLUMN_TYPE.TEXT, null)
        }

    }

    /**
     * Both columns are TEXT with no default, so rows that already exist read null for them after
     * the upgrade.
     */
    fun upgradeDBVersion14(sqLiteDatabase: SupportSQLiteDatabase) {
        // 支払いの（２回目以降の場合は変更後の）AP会員ID
        SqlUtil.addColumnIfNotExist(
            sqLiteDatabase,
            ItemColumn.TABLE_NAME,
            ItemColumn.PAY_AID,
            SqlUtil.COLUMN_TYPE.TEXT,
            null
        )

        // 正規表示用の購入日時
        SqlUtil.addColumnIfNotExist(
            sqLiteDatabase,
            ItemColumn.TABLE_NAME,
            ItemColumn.UNLIMITED_FROM,
            SqlUtil.COLUMN_TYPE.TEXT,
            null
        )
    }

    /**
     * DBバージョン15 元々の販売日時の列を追加
     */
    fun upgradeDBVersion15(sqLiteDatabase: SupportSQLiteDatabase) {
        // A default of "-1" becomes DEFAULT -1 in the ALTER statement. SQLite then reports -1 for
        // every row that already exists, matching the DEFAULT -1 in getItemCreateSql.
        SqlUtil.addColumnIfNotExist(
            sqLiteDatabase,
            ItemColumn.TABLE_NAME,
            ItemColumn.ORG_SALES_FROM,
            SqlUtil.COLUMN_TYPE.INTEGER,
            "-1"
        )
    }

    /**
     * Holds the column probe and column addition used by every upgradeDBVersion method. It keeps
     * no state of its own.
     */
    object SqlUtil {
        /**
         * Each constant's name is written verbatim as the declared column type in the ALTER TABLE
         * statement of addColumnIfNotExist.
         */
        enum class COLUMN_TYPE {
            /**
             * The names match SQLite's storage classes; the upgrade methods in this file use
             * INTEGER and TEXT.
             */
            NULL, INTEGER, REAL, TEXT, BLOB
        }

        /**
         * 列が存在しなければ追加する（SELECTが失敗したら未存在とみなす）
         */
        fun addColumnIfNotExist(
            sqLiteDatabase: SupportSQLiteDatabase,
            tableName: String,
            columnName: String,
            columnType: COLUMN_TYPE,
            defaultValue: String?
        ) {
            // String concatenation prints a null defaultValue as "null", so the log shows the
            // exact arguments before the probe runs.
            LogUtils.logMessage(
                "addColumnIfNotExist tableName=" + tableName +
                        " ColumnName=" + columnName + " columnType=" + columnType +
                        " defaultValue=" + defaultValue
            )

            // Produces " SELECT COUNT( price )  FROM item_v1" for tableName item_v1 and columnName
            // price. Only whether the statement compiles matters, not the count.
            val sql = StringBuilder()
            // A missing column makes SQLite reject the statement with a "no such column" error,
            // and that error drives the branch below.
            sql.append(" SELECT COUNT( ").append(columnName).append(" ) ")
                .append(" FROM ").append(tableName)
            // Only SQLiteException is caught here, so other exceptions from the probe leave this
            // method.
            try {
                // SupportSQLiteDatabase.query compiles the statement when called, so a missing
                // column throws here, before any row is read.
                val cursor = sqLiteDatabase.query(sql.toString())
                // Reaching this line means the statement compiled, so the column is treated as
                // present and no ALTER runs. This is what lets each upgrade be re-run safely.
                LogUtils.logMessage("$tableName.$columnName column is exist!")
                // The cursor is closed without being read, because its result is not needed.
                cursor.close()
            } catch (e: SQLiteException) {
                // Any SQLiteException from the probe counts as a missing column, including a
                // missing table. In that case the ALTER below fails too and is only logged.
                LogUtils.printError(e)
                // From here on the column is treated as missing and added with the requested type
                // and default.
                LogUtils.logMessage("$tableName.$columnName column is not exist!")
                // A failure of the ALTER is caught below, so a single bad column does not stop the
                // remaining columns of an upgrade.
                try {
                    // TextUtils.isEmpty is true for both null and "", so either value produces a
                    // column without a DEFAULT clause.
                    if (!TextUtils.isEmpty(defaultValue)) {
                        // For example, PRICE in upgradeDBVersion12 yields "ALTER TABLE item_v1 ADD
                        // COLUMN price INTEGER DEFAULT -1", and SQLite then shows -1 for rows that
                        // already exist.
                        sqLiteDatabase.execSQL(
                            "ALTER TABLE " + tableName + " ADD COLUMN "
                                    + columnName + " " + columnType + " DEFAULT " + defaultValue
                        )
                    } else {
                        // Without DEFAULT, rows that already exist read null in the new column.
                        sqLiteDatabase.execSQL(
                            "ALTER TABLE " + tableName + " ADD COLUMN "
                                    + columnName + " " + columnType
                        )
                    }
                } catch (se: SQLiteException) {
                    // The error is logged and the method returns normally, so callers cannot tell
                    // that the column was not added.
                    LogUtils.printError(se)
                } catch (ex: Exception) {
                    // Catches any other exception from the ALTER as well, so nothing from this
                    // step reaches the caller.
                    LogUtils.printError(ex)
                }
            }
        }
    }

    /**
     * トピックステーブル列情報
     */
    object TopicsColumn {
        // テーブル名
        const val TABLE_NAME = "topics_v1"
    }

    /**
     * Produces "title_v1 (... , PRIMARY KEY(title_id));" without the CREATE keyword, so callers
     * prepend "CREATE TABLE IF NOT EXISTS ". Since title_id is an INTEGER sole key, it aliases
     * rowid, and TitleColumn.ROWID reads the same value.
     */
    fun getTitleCreateSql(): StringBuilder {
        // The order of these columns must stay the same as in getDBVer6TitleColumnSql for the
        // first 18 entries. Columns added later, such as grayout_flg, come after them.
        val strBuilder = StringBuilder()
            .append(TitleColumn.TABLE_NAME)
            .append(" (")
            .append(TitleColumn.TITLE_ID)
            .append(" INTEGER, ")
            .append(TitleColumn.PRODUCTS_ID)
            .append(" TEXT, ")
            .append(TitleColumn.TITLE_NAME)
            .append(" TEXT, ")
            .append(TitleColumn.TITLE_NAME_READ)
            .append(" TEXT, ")
            .append(TitleColumn.CATEGORY_ID)
            .append(" TEXT, ")
            .append(TitleColumn.CATEGORY)
            .append(" TEXT, ")
            .append(TitleColumn.GENRE)
            .append(" TEXT, ")
            .append(TitleColumn.AUTHOR_ID)
            .append(" TEXT, ")
            .append(TitleColumn.AUTHOR)
            .append(" TEXT, ")
            .append(TitleColumn.AUTHOR_READ)
            .append(" TEXT, ")
            .append(TitleColumn.PUBLISHER)
            .append(" TEXT, ")
            .append(TitleColumn.SHORT_DESCRIPTION)
            .append(" TEXT, ")
            .append(TitleColumn.COVER_IMAGE)
            .append(" BLOB, ")
            .append(TitleColumn.DIRECTORY_ID)
            .append(" INTEGER DEFAULT 2 , ")
            .append(TitleColumn.READ_TYPE)
            .append(" INTEGER, ")
            .append(TitleColumn.PRIVATE_FLG)
            .append(" INTEGER DEFAULT 0 , ")
            .append(TitleColumn.TITLE_ORDER)
            .append(" INTEGER, ")
            .append(TitleColumn.READ_DATE)
            .append(" INTEGER, ")
            .append(TitleColumn.THUMBNAIL_FILE_URI)
            .append(" TEXT, ")
            .append(TitleColumn.COLLECTION_ID)
            .append(" TEXT, ")
            .append(TitleColumn.IS_COMPLETED)
            .append(" TEXT, ")
            .append(TitleColumn.MAGAZINE_CATEGORY_ID)
            .append(" TEXT, ")
            .append(TitleColumn.MAGAZINE_CATEGORY)
            .append(" TEXT, ")
            .append(TitleColumn.GRAYOUT_FLG)
            .append(" INTEGER DEFAULT 0 , ")
            .append("PRIMARY KEY(")
            .append(TitleColumn.TITLE_ID)
            .append(")")
            .append(");")
        // Each call returns a fresh builder; any caller that mutates it affects only its own copy.
        return strBuilder
    }

    /**
     * The item body already declares every column that upgradeDBVersion10 through 15 add, with
     * matching types and defaults, so a fresh database needs none of those upgrades.
     */
    fun getItemCreateSql(): StringBuilder {
        // The first 28 entries follow getDBVer6ItemColumnSql exactly. New columns belong after
        // them so that positional copies in updateColumn stay aligned.
        val strBuilder = StringBuilder()
            .append(ItemColumn.TABLE_NAME)
            .append(" (")
            .append(ItemColumn.ITEM_ID)
            .append(" INTEGER, ")
            .append(ItemColumn.TITLE_ID)
            .append(" INTEGER, ")
            .append(ItemColumn.PRODUCTS_ID)
            .append(" TEXT, ")
            .append(ItemColumn.DIVISION_ID)
            .append(" INTEGER, ")
            .append(ItemColumn.VIEWER_TYPE)
            .append(" TEXT, ")
            .append(ItemColumn.FILE_SIZE)
            .append(" INTEGER, ")
            .append(ItemColumn.CONTENTS_NAME)
            .append(" TEXT, ")
            .append(ItemColumn.CONTENTS_NAME_READ)
            .append(" TEXT, ")
            .append(ItemColumn.AUTHOR)
            .append(" TEXT, ")
            .append(ItemColumn.AUTHOR_READ)
            .append(" TEXT, ")
            .append(ItemColumn.RENEWABLE_LIMITED_PERIOD)
            .append(" INTEGER, ")
            .append(ItemColumn.RENEWABLE_LIMITED_TERM)
            .append(" INTEGER, ")
            .append(ItemColumn.RENEWABLE_LIMITED_NUMBER)
            .append(" INTEGER, ")
            .append(ItemColumn.DOWNLOAD_TIME)
            .append(" INTEGER, ")
            .append(ItemColumn.BROWSE_START_TIME)
            .append(" INTEGER, ")
            .append(ItemColumn.READ_TYPE)
            .append(" INTEGER, ")
            .append(ItemColumn.SUBSCRIPTION_FLG)
            .append(" INTEGER, ")
            .append(ItemColumn.SAMPLE_FLG)
            .append(" INTEGER DEFAULT 0 , ")
            .append(ItemColumn.DOWNLOAD_STATUS)
            .append(" INTEGER, ")
            .append(ItemColumn.COVER_IMAGE)
            .append(" BLOB, ")
            .append(ItemColumn.FILE_PATH)
            .append(" TEXT, ")
            .append(ItemColumn.VIEWS)
            .append(" INTEGER, ")
            .append(ItemColumn.RENEWABLE_VIEWS)
            .append(" INTEGER, ")
            .append(ItemColumn.PERFORMANCE_INFO)
            .append(" INTEGER DEFAULT -1 , ")
            .append(ItemColumn.SHORT_DESCRIPTION)
            .append(" TEXT, ")
            .append(ItemColumn.PRIVATE_FLG)
            .append(" INTEGER DEFAULT 0, ")
            .append(ItemColumn.KDR_FMT_TYPE)
            .append(" INTEGER, ")
            .append(ItemColumn.UN_PURCHASE_FLG)
            .append(" INTEGER DEFAULT 1, ")
            .append(ItemColumn.IID)
            .append(" TEXT, ")
            .append(ItemColumn.FILE_ID)
            .append(" TEXT, ")
            .append(ItemColumn.FORMAT_ID)
            .append(" TEXT, ")
            .append(ItemColumn.CONTENTS_UPDATE_TIME)
            .append(" TEXT, ")
            .append(ItemColumn.HAS_SAMPLE)
            .append(" INTEGER, ")
            .append(ItemColumn.IS_AVAILABLE)
            .append(" INTEGER, ")
            .append(ItemColumn.IS_UNLIMITED)
            .append(" INTEGER, ")
            .append(ItemColumn.AID)
            .append(" TEXT, ")
            .append(ItemColumn.GENRE_ID)
            .append(" TEXT, ")
            .append(ItemColumn.GENRE_NAME)
            .append(" TEXT, ")
            .append(ItemColumn.COLLECTION_INDEX)
            .append(" INTEGER, ")
            .append(ItemColumn.IS_ADULT)
            .append(" INTEGER, ")
            .append(ItemColumn.MAGAZINE_NAME)
            .append(" TEXT, ")
            .append(ItemColumn.PUBLISHER_NAME)
            .append(" TEXT, ")
            .append(ItemColumn.THUMBNAL_FILE_URI)
            .append(" TEXT, ")
            .append(ItemColumn.ENV_DEVICE_COUNT)
            .append(" INTEGER, ")
            .append(ItemColumn.ENV_DOWNLOAD_TERM)
            .append(" INTEGER, ")
            .append(ItemColumn.ENV_UNLIMITED_EXPIRE_AT)
            .append(" INTEGER, ")
            .append(ItemColumn.ENV_UNLIMITED_TERM)
            .append(" INTEGER, ")
            .append(ItemColumn.IS_ENV_UNLIMITED)
            .append(" INTEGER, ")
            .append(ItemColumn.AUTHOR_ID)
            .append(" TEXT, ")
            .append(ItemColumn.COLLECTION_ID)
            .append(" TEXT, ")
            .append(ItemColumn.DEVICE_ID)
            .append(" TEXT, ")
            .append(ItemColumn.IS_MAGAZINE_UNLIMITED)
            .append(" INTEGER, ")
            .append(ItemColumn.LICENSE_TYPE)
            .append(" INTEGER DEFAULT 0, ")
            .append(ItemColumn.PRICE)
            .append(" INTEGER DEFAULT -1, ")
            .append(ItemColumn.CATEGORY_ID)
            .append(" INTEGER, ")
            .append(ItemColumn.CATEGORY_NAME)
            .append(" TEXT, ")
            .append(ItemColumn.ENV_EXPIRE_AT)
            .append(" TEXT, ")
            .append(ItemColumn.UNLIMITED_PLAY_END_AT)
            .append(" TEXT, ")
            .append(ItemColumn.PAY_AID)
            .append(" TEXT, ")
            .append(ItemColumn.UNLIMITED_FROM)
            .append(" TEXT, ")
            .append(ItemColumn.ORG_SALES_FROM)
            .append(" INTEGER DEFAULT -1, ")
            .append("PRIMARY KEY(")
            .append(ItemColumn.ITEM_ID)
            .append(")")
            .append(");")
        // Ends with "PRIMARY KEY(item_id));", so item_id, declared INTEGER, is an alias of rowid.
        return strBuilder
    }

    /**
     * LicenseColunmのテーブル作成のSQL
     *
     * @return テーブル作成用のSQL
     */
    private fun getLicenseCreateSql(): StringBuilder {
        // Private, so license_v1 is only created through createNewTable or upgradeDBVersion13.
        val strBuilder = StringBuilder()
            .append(LicenseColumn.TABLE_NAME).append(" (")
            .append(LicenseColumn.LICENSE_ID).append(" INTEGER, ")
            .append(LicenseColumn.ITEM_ID).append(" INTEGER, ")
            .append(LicenseColumn.CONTENT_ID).append(" TEXT, ")
            .append(LicenseColumn.SERVICE_ID).append(" TEXT, ")
            .append(LicenseColumn.START_DATE0).append(" TEXT, ")
            .append(LicenseColumn.END_DATE0).append(" TEXT, ")
            .append(LicenseColumn.START_DATE1).append(" TEXT, ")
            .append(LicenseColumn.END_DATE1).append(" TEXT, ")
            .append("PRIMARY KEY(").append(LicenseColumn.LICENSE_ID).append(")")
            .append(");")
        // Like the other builders, this returns only the table body, which the callers prefix with
        // the CREATE keyword.
        return strBuilder
    }

    /**
     * ダウンロードリストテーブルSQL
     */
    fun getDownloadListCreateSql(): StringBuilder {
        // The first 13 columns follow getDBVer6DownloadListColumnSql; file_id and ex_msg come
        // after them. DownloadListColumn.CONTENT_NAME appears nowhere in this body.
        val strBuilder = StringBuilder()
            .append(DownloadListColumn.TABLE_NAME)
            .append(" (")
            .append(DownloadListColumn.DOWNLOADLIST_ID)
            .append(" INTEGER, ")
            .append(DownloadListColumn.PRODUCTS_ID)
            .append(" TEXT, ")
            .append(DownloadListColumn.DIVISION_ID)
            .append(" INTEGER, ")
            .append(DownloadListColumn.ITEM_ID)
            .append(" INTEGER, ")
            .append(DownloadListColumn.ERRCODE)
            .append(" INTEGER, ")
            .append(DownloadListColumn.DL_PROGRESS)
            .append(" INTEGER, ")
            .append(DownloadListColumn.DL_STATUS)
            .append(" INTEGER, ")
            .append(DownloadListColumn.TITLE_NAME)
            .append(" TEXT, ")
            .append(DownloadListColumn.AUTHOR)
            .append(" TEXT, ")
            .append(DownloadListColumn.FILE_SIZE)
            .append(" INTEGER, ")
            .append(DownloadListColumn.LIST_TYPE)
            .append(" INTEGER, ")
            .append(DownloadListColumn.DOWNLOAD_ORDER)
            .append(" INTEGER, ")
            .append(DownloadListColumn.DL_COMPLETE_TIME)
            .append(" INTEGER, ")
            .append(DownloadListColumn.FILE_ID)
            .append(" TEXT, ")
            .append(DownloadListColumn.EX_MSG)
            .append(" TEXT, ")
            .append("PRIMARY KEY(")
            .append(DownloadListColumn.DOWNLOADLIST_ID)
            .append(")")
            .append(");")
        // The key is downloadlist_id, an INTEGER, so it becomes the rowid alias and is assigned
        // automatically when null is inserted.
        return strBuilder
    }

    /**
     * Private and used only by createNewTable. The seeded INSERT statements there rely on this
     * exact column order.
     */
    private fun getDirectoryCreateSql(): StringBuilder {
        // An eight-column layout; the positional values(...) statements in createNewTable must
        // supply all eight in this order.
        val strBuilder = StringBuilder()
            .append(DirectoryColumn.TABLE_NAME)
            .append(" (")
            .append(DirectoryColumn.DIRECTORY_ID)
            .append(" INTEGER, ")
            .append(DirectoryColumn.DIRECTORY_NAME)
            .append(" TEXT, ")
            .append(DirectoryColumn.DIRECTORY_ORDER)
            .append(" INTEGER, ")
            .append(DirectoryColumn.PRIVATE_FLG)
            .append(" INTEGER, ")
            .append(DirectoryColumn.CHANGE_ENABLE_FLAG)
            .append(" INTEGER DEFAULT 1 , ")
            .append(DirectoryColumn.DUMMY1)
            .append(" TEXT, ")
            .append(DirectoryColumn.DUMMY2)
            .append(" TEXT, ")
            .append(DirectoryColumn.DUMMY3)
            .append(" TEXT, ")
            .append("PRIMARY KEY(")
            .append(DirectoryColumn.DIRECTORY_ID)
            .append(")")
            .append(");")
        // The directory_id key rejects duplicate ids, which lets INSERT OR IGNORE skip seeded rows
        // that already exist.
        return strBuilder
    }

    /**
     * 閲覧履歴テーブル
     */
    private fun getReadHistoryCreateSql(): StringBuilder {
        // Every column except the key is TEXT, including finish_flag, so readers get strings back
        // and must convert them themselves.
        val strBuilder = StringBuilder()
            .append(BrowseHistoryColumn.TABLE_NAME) // 履歴テーブル名
            .append(" (") // 行（項目）番号
            .append(BrowseHistoryColumn.BROWSE_HISTORY_ID)
            .append(" INTEGER, ") // AP会員ID
            .append(BrowseHistoryColumn.AID)
            .append(" TEXT, ") // 再生開始日時
            .append(BrowseHistoryColumn.PLAY_START_DATETIME)
            .append(" TEXT, ") // 再生終了日時
            .append(BrowseHistoryColumn.PLAY_END_DATETIME)
            .append(" TEXT, ") // 読了フラグ
            .append(BrowseHistoryColumn.FINISH_FLAG)
            .append(" TEXT, ") // ファイル種別
            .append(BrowseHistoryColumn.FILE_TYPE)
            .append(" TEXT, ") // ストアサービスID
            .append(BrowseHistoryColumn.STORE_SERVICE_ID)
            .append(" TEXT, ")
            .append("PRIMARY KEY(")
            .append(BrowseHistoryColumn.BROWSE_HISTORY_ID)
            .append(")")
            .append(");")
        // Used only by createNewTableDBVersion8, which prepends "CREATE TABLE IF NOT EXISTS " to
        // this body.
        return strBuilder
    }
}
