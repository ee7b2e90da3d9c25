/*
 * Adapts a list of search criteria to ExpandableItems; once the list is non-empty, every count
 * adds two rows, and lists of up to three entries are shown in full.
 */
package app.searchlist

import app.model.SearchCriteria
import app.state.ExpandState

/**
 * RecyclerView表示用の検索条件リスト
 */
class CriteriaSearchItems(
    var searchCriteriaList: List<SearchCriteria>
) : ExpandableItems {
    companion object {
        const val MAX_ITEM_COUNT = 15
        const val MIN_ITEM_COUNT = 3
    }

    override var expandState: ExpandState = ExpandState.COLLAPSED

    /**
     * Unlike the record list, this offers the toggle for any non-empty list, even one of three
     * entries or fewer.
     */
    override fun hasExpandToggle(): Boolean = searchCriteriaList.isNotEmpty()

    override fun getItemCount(): Int =
        when {
            // ヘッダ＋フッタを含める
            searchCriteriaList.isEmpty() -> 0
            // Two entries give 4 rows. Twenty give 5 rows collapsed and 17 expanded, with the
            // count capped at fifteen entries.
            searchCriteriaList.size <= MIN_ITEM_COUNT -> searchCriteriaList.size + 2
            else -> {
                val expandCount = when (expandState) {
                    ExpandState.COLLAPSED -> MIN_ITEM_COUNT
                    ExpandState.EXPANDED -> searchCriteriaList.size.coerceAtMost(MAX_ITEM_COUNT)
                }
                expandCount + 2
            }
        }

    override fun getItemText(index: Int): String = searchCriteriaList[index].searchWord

    override fun getItem(index: Int): SearchCriteria = searchCriteriaList[index]
}
