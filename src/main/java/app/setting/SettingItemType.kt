package app.setting

/**
 * The rows of the settings list. viewType is the RecyclerView view type of the row (SettingAdapter
 * builds the holder back from it through fromValue), order is the row's place in the list, from
 * the shelf settings at the top to the licences at the bottom.
 */
enum class SettingItemType(val viewType: Int, val order: Int) {
    Shelf(1, 0),
    Display(2, 1),
    Download(3, 2),
    Notify(4, 3),
    Other(5, 4),
    AppInfo(6, 5),
    License(7, 6);

    companion object {
        /**
         * An unknown view type gives the shelf row, the first of the list.
         */
        fun fromValue(viewType: Int): SettingItemType =
            values().firstOrNull { it.viewType == viewType } ?: Shelf
    }
}
