/*
 * Lists the store and free tabs' sort orders with their picker positions; fromPosition turns a
 * picked position back into an order.
 */
package sort

/**
 * 検索結果のストアタブ・無料タブの並び順
 *
 * @property position 並び順選択での位置
 */
enum class StoreSortOrder(val position: Int) {
    /** 人気順 */
    POPULARITY(0),

    /** 新着順 */
    NEWLY_ARRIVED(1);

    companion object {
        /**
         * 並び順選択での位置から並び順を返す。該当しない位置は人気順、ストアタブの初期の並び順。
         */
        @JvmStatic
        fun fromPosition(position: Int): StoreSortOrder =
            values().firstOrNull { it.position == position } ?: POPULARITY
    }
}
