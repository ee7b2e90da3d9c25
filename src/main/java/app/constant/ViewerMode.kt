package app.constant

/**
 * How the viewer was left, sent back under ViewerParam.VIEWER_PARAM_MODE as value.
 */
enum class ViewerMode(val value: Int) {
    /** 通常終了 */
    NORMAL(0),

    /** 読了 */
    READ_COMPLETE(1),

    /** 次巻へ */
    NEXT_CONTENTS(2),

    /** 中断（本棚側から閉じられた） */
    SUSPEND(3),

    /** グローバルメニュー：ホーム */
    SELECT_GLOBAL_MENU_HOME(4),

    /** グローバルメニュー：本棚 */
    SELECT_GLOBAL_MENU_SHELF(5),

    /** グローバルメニュー：タイムライン */
    SELECT_GLOBAL_MENU_TIMELINE(6),

    /** グローバルメニュー：設定 */
    SELECT_GLOBAL_MENU_SETTING(7),

    /** エラー */
    ERROR(8),

    /** ライセンス確認が必要 */
    CHECK_LICENSE(9),

    /** ライセンス無効 */
    INVALID_LICENSE(10);

    companion object {
        /**
         * An unknown value gives NORMAL.
         */
        fun fromValue(value: Int): ViewerMode = values().find { it.value == value } ?: NORMAL
    }
}
