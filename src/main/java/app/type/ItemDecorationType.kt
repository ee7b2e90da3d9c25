package app.type

/**
 * リスト内でのセルの位置に応じた背景（角丸・区切り線）。
 * The position of a row in its list, which picks the row's background: TOP, MIDDLE and BOTTOM
 * for rows of a longer list, TOP_BOTTOM for a list of one row, NONE for no background. The
 * _ORANGE variants are the same shapes with the highlighted frame.
 */
enum class ItemDecorationType {
    NONE,
    TOP,
    MIDDLE,
    BOTTOM,
    TOP_BOTTOM,
    TOP_ORANGE,
    MIDDLE_ORANGE,
    BOTTOM_ORANGE,
    TOP_BOTTOM_ORANGE
}
