package savedsearch

/**
 * 保存された検索条件一覧の行の種類
 *
 * typeId is the RecyclerView view type of the row. Rows are parcelled by ordinal, so the order of
 * the constants must stay.
 */
enum class CriteriaType(val typeId: Int) {
    /** 検索結果のある検索条件（サムネイルの横リスト付き） */
    CriteriaExists(0),

    /** 検索結果のない検索条件 */
    CriteriaNotExists(1)
}
