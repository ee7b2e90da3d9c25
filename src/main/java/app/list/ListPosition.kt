package app.list

/** A row's place in its group: first, middle, last, or alone. */
enum class ListPosition {
    TOP,
    MIDDLE,
    BOTTOM,
    TOP_BOTTOM,
}
