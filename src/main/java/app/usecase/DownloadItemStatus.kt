package app.usecase

/**
 * ダウンロード状態 (本棚の表示用)
 *
 * value travels in the KEY_DL_ITEM_STATUS extra of the list reload broadcast; from reads it back.
 */
enum class DownloadItemStatus(val value: Int) {
    /** 未ダウンロード */
    NONE(0),

    /** ダウンロード中 */
    DOWNLOADING(1),

    /** ダウンロード完了 */
    COMPLETE(2),

    /** ダウンロード失敗 */
    ERROR(3),

    /** ブラウザで読む本 (ダウンロードしない) */
    BROWSER(4);

    companion object {
        /** The status for value, or NONE for an unknown value (-1 when the extra is missing). */
        fun from(value: Int): DownloadItemStatus = entries.firstOrNull { it.value == value } ?: NONE
    }
}
