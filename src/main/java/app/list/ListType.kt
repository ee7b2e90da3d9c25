package app.list

/**
 * The screen a title cell is shown on; the cell's content and buttons depend on it.
 */
enum class ListType {
    TITLE_LIST,
    EDIT_TITLE_LIST,
    EDIT_FOLLOW,
    SEARCH_STORE,
    SEARCH_STORE_FREE,
    SEARCH_SHELF,
}
