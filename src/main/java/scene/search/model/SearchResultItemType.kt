package scene.search.model

/**
 * 検索結果リストの行の種類。viewType は RecyclerView のビュータイプ。
 * The four DESCRIPTION_ rows tell why no titles are shown.
 */
enum class SearchResultItemType(val viewType: Int) {
    FILTER(0),
    DESCRIPTION_NO_STORE_RESULT(1),
    DESCRIPTION_NO_NETWORK_HAS_SHELF_RESULT(2),
    DESCRIPTION_NO_NETWORK_NO_SHELF_RESULT(3),
    DESCRIPTION_NOT_LOGIN_NO_NETWORK_RESULT(4),
    ITEM(5);

    companion object {
        /**
         * Null for a view type that no constant has.
         */
        fun from(viewType: Int): SearchResultItemType? = values().firstOrNull { it.viewType == viewType }
    }
}
