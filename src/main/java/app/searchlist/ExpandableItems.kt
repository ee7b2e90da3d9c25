package app.searchlist

import app.model.SearchCriteria
import app.state.ExpandState

/**
 * RecyclerViewで使用する多態的アイテム
 */
interface ExpandableItems {
    /**
     * @return 表示／延長切替ボタンの有無
     */
    fun hasExpandToggle(): Boolean

    /**
     * 表示件数ステータス
     */
    var expandState: ExpandState

    /**
     * @return リスト要素数
     */
    fun getItemCount(): Int

    /**
     * @param index アイテムのIndex
     * @return アイテムに表示するテキスト
     */
    fun getItemText(index: Int): String

    /**
     * @param index アイテムのIndex
     * @return アイテムのデータ
     */
    fun getItem(index: Int): SearchCriteria
}
