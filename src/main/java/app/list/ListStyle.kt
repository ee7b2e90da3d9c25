package app.list

/** One title per row, or a row of covers. */
enum class ListStyle {
    LIST,
    TILE,
}
