package app.preference

/**
 * List preferences (PreferenceStore.getPrefList / setPrefList), kept as a JSON array under the
 * constant's name. Nothing stored reads as an empty list.
 */
enum class PrefListKey {
    /** カテゴリごとのジャンル一覧 (CategoryGenre) */
    KEY_CATEGORY_GENRE_LIST,

    /** タイトル一覧の並び順 (TitleOrder) */
    KEY_TITLE_ORDER_LIST
}
