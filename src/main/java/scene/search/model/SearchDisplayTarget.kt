package scene.search.model

/**
 * 検索結果の表示対象（タブ）。STORE はストア、FREE は無料作品、SHELF は本棚。
 */
enum class SearchDisplayTarget {
    STORE,
    FREE,
    SHELF
}
