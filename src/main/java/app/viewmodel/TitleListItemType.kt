package app.viewmodel

/**
 * タイトル一覧の行の種類; the ordinal is the RecyclerView view type. The four descriptions are the
 * header text of the ALL, STAR, AUTO and custom shelves.
 */
enum class TitleListItemType {
    Filter,
    Section,
    Title,
    AllDescription,
    StarDescription,
    AutoDescription,
    CustomDescription,
    TitleListBottomMargin;

    /** The RecyclerView view type of this row kind. */
    val viewType: Int get() = ordinal

    companion object {
        /** The type whose view type is viewType; an unknown one is a title row. */
        fun fromViewType(viewType: Int): TitleListItemType = values().getOrNull(viewType) ?: Title
    }
}
