package sort

/**
 * 並び順選択ダイアログの種別。どの並び順の一覧を出すかを決める。
 */
enum class SortDialogType {
    /** 検索結果のストア・無料タブの並び順 */
    SEARCH_RESULT_STORE_ORDER,

    /** 検索結果の本棚タブの並び順 */
    SEARCH_RESULT_SHELF_ORDER
}
