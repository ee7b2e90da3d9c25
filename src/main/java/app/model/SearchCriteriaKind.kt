/*
 * Tells apart the two lists of the search criteria input screen.
 */
package app.model

/**
 * 検索条件入力画面のリストの種類。保存した検索条件と検索履歴。
 */
enum class SearchCriteriaKind {
    SavedSearchCriteria,
    SearchHistory
}
