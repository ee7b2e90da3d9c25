package app.state

/**
 * 検索条件入力画面の各リストの表示件数。COLLAPSED は先頭の数件だけ、EXPANDED はすべて表示する。
 */
enum class ExpandState {
    COLLAPSED,
    EXPANDED
}
