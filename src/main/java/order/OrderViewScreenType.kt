package order

/**
 * 並び順選択ハーフモーダルを開いた画面の種別。
 *
 * [value] goes into the sheet's arguments and comes back through [fromInt]. The title list also
 * names this type SelectOrderType.
 */
enum class OrderViewScreenType(val value: Int) {
    /** 作品一覧の並び順 */
    TITLE_LIST_ORDER(0),

    /** 新刊一覧の表示順 */
    NEXT_VOLUME_ORDER(1);

    companion object {
        /** 該当しない値は作品一覧。 */
        fun fromInt(value: Int): OrderViewScreenType = values().firstOrNull { it.value == value } ?: TITLE_LIST_ORDER
    }
}
