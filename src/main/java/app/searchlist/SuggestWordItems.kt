/*
 * Adapts suggestion strings to ExpandableItems as a flat list with no extra rows and no toggle;
 * expandState is stored but never changes the count.
 */
package app.searchlist

import app.model.SearchCriteria
import app.state.ExpandState

/**
 * RecyclerView表示用のサジェスト候補リスト
 */
class SuggestWordItems(
    var suggestWordList: List<String>
) : ExpandableItems {

    companion object {
        const val MAX_ITEM_COUNT = 30
    }

    override var expandState: ExpandState = ExpandState.COLLAPSED

    override fun hasExpandToggle(): Boolean = false

    override fun getItemCount(): Int =
        when {
            suggestWordList.isEmpty() -> 0
            else -> {
                // Forty suggestions give 30 rows.
                suggestWordList.size.coerceAtMost(MAX_ITEM_COUNT)
            }
        }

    /**
     * An out-of-range index gives an empty string here, while getItem throws for the same index.
     */
    override fun getItemText(index: Int): String = suggestWordList.getOrNull(index) ?: ""

    /**
     * Wraps the word alone, leaving filter and saved time null.
     */
    override fun getItem(index: Int): SearchCriteria =
        SearchCriteria(searchWord = suggestWordList[index], searchFilter = null, savedDatetime = null)
}
