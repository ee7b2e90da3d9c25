/*
 * Holds compile-time constants for the app: the release level, a log tag, database file names and
 * versions, retry counts, history list sizes, a directory limit and three flags for hiding
 * screens.
 */
package com.lanretix.android.lismobookstore.data.consts

object Settings {

    /**
     * 現在のリリースレベル
     */
    const val RELEASE_LEVEL = 5

    internal const val TAG = "GARRANO" //ログ用タグ用

    internal const val DATABASE_VERSION = 15 // DB バージョン

    internal const val PARTIAL_DATABASE_NAME = "lismobookstore_partial.db"

    internal const val PARTIAL_DATABASE_VERSION = 8

    internal const val DATABASE_NAME = "lismobookstore.db"

    internal const val NEW_DATABASE_NAME = "lismobookstore2.db"

    internal const val JOURNAL = "-journal"

    internal const val RETRY_COUNT_DELIVERY = 3
    internal const val RETRY_COUNT_GETNEXTSAKUHIN = 3
    /**
     * Evaluates to 20000, and because it is a const the multiplication is done at compile time.
     */
    internal const val DOWNLOAD_RETRY_INTERVAL = 20 * 1000
    internal const val USER_DIRECTORY_MAX = 5
    internal const val BOOK_GROUP_READ_HISTORY_COUNT = 3
    internal const val HOME_READ_HISTORY_COUNT = 30

    internal const val HIDE_DLLIST = true
    internal const val HIDE_HOME = true
    internal const val HIDE_ADD_DIRECTORY = true

}
