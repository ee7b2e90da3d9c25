/*
 * Adapts a list of saved search-criteria records to ExpandableItems. Up to eight records are shown
 * in full; longer lists get a collapsed or expanded view with extra rows.
 */
package app.searchlist

import app.model.SearchCriteria
import app.model.SearchCriteriaRecord
import app.state.ExpandState

/**
 * RecyclerView表示用の検索条件レコードリスト
 */
class CriteriaRecordItems(
    var searchCriteriaRecordList: List<SearchCriteriaRecord>
) : ExpandableItems {
    companion object {
        const val MAX_ITEM_COUNT = 30
        const val MIN_ITEM_COUNT = 8
    }

    override var expandState: ExpandState = ExpandState.COLLAPSED

    /**
     * The toggle appears only above eight records; at exactly eight, the whole list is shown.
     */
    override fun hasExpandToggle(): Boolean = searchCriteriaRecordList.size > MIN_ITEM_COUNT

    override fun getItemCount(): Int =
        when {
            // ヘッダ＋フッタを含める
            searchCriteriaRecordList.isEmpty() -> 0
            // Five records give 6 rows. Twelve give 10 rows collapsed and 14 expanded. Forty
            // expanded give 32, because the count is capped at thirty records.
            searchCriteriaRecordList.size <= MIN_ITEM_COUNT -> searchCriteriaRecordList.size + 1
            else -> {
                val expandCount = when (expandState) {
                    ExpandState.COLLAPSED -> MIN_ITEM_COUNT
                    ExpandState.EXPANDED -> searchCriteriaRecordList.size.coerceAtMost(MAX_ITEM_COUNT)
                }
                expandCount + 2
            }
        }

    override fun getItemText(index: Int): String = searchCriteriaRecordList[index].searchCriteria.searchWord

    override fun getItem(index: Int): SearchCriteria = searchCriteriaRecordList[index].searchCriteria

    /**
     * Indexes the records directly, so the caller must map rows to list positions; an index
     * outside the list throws.
     */
    fun getRecord(index: Int): SearchCriteriaRecord = searchCriteriaRecordList[index]
}
