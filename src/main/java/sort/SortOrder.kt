package sort

/**
 * 作品一覧の並び順
 *
 * [value] is the position of the order in the order select sheet, which hands the chosen
 * position back. The title list saves an order per shelf as its ordinal, so the order of the
 * entries is part of the saved settings.
 *
 * @property value 並び順選択での位置
 * @property label 並び順ボタンに表示する名前
 */
enum class SortOrder(val value: Int, val label: String) {
    /** タイトル順 */
    TITLE(0, "タイトル"),

    /** 著者順 */
    AUTHOR(1, "著者"),

    /** カテゴリ順 */
    CATEGORY(2, "カテゴリ"),

    /** 配信日順 */
    DISTRIBUTION_DATE(3, "配信日"),

    /** 読んだ日順 */
    READ_DATE(4, "読んだ日"),

    /** 購入日順 */
    PURCHASE_DATE(5, "購入日");

    companion object {
        /**
         * 並び順選択での位置から並び順を返す。該当しない位置はタイトル順。
         */
        @JvmStatic
        fun fromValue(value: Int): SortOrder = values().firstOrNull { it.value == value } ?: TITLE

        /**
         * 保存されたordinalから並び順を返す。該当しない値はタイトル順。
         */
        @JvmStatic
        fun fromOrdinal(ordinal: Int): SortOrder = values().getOrNull(ordinal) ?: TITLE
    }
}
