package app.shelf.item

/**
 * 本棚一覧の行の種類。The four shelf shapes give a row's place in its group (first, middle, last,
 * alone); the other two are the description row and the create-shelf button.
 */
enum class ShelfItemType {
    ShelfTop,
    ShelfMiddle,
    ShelfBottom,
    ShelfTopBottom,
    ShelfDescription,
    CreateNewShelfButton;

    /** The RecyclerView view type of the row. */
    fun viewType(): Int = ordinal
}
