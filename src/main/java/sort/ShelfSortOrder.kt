/*
 * Lists the shelf tab's sort orders, each tied to its position in the order picker, and maps a
 * picked position back to an order.
 */
package sort

/**
 * 検索結果の本棚タブの並び順
 *
 * @property position 並び順選択での位置
 */
enum class ShelfSortOrder(val position: Int) {
    TITLE(0),
    AUTHOR(1),
    CATEGORY(2),
    DISTRIBUTION_DATE(3),
    READ_DATE(4),
    PURCHASE_DATE(5);

    companion object {
        /**
         * 並び順選択での位置から並び順を返す。該当しない位置は購入日順、本棚タブの初期の並び順。
         */
        @JvmStatic
        fun fromPosition(position: Int): ShelfSortOrder =
            values().firstOrNull { it.position == position } ?: PURCHASE_DATE
    }
}
