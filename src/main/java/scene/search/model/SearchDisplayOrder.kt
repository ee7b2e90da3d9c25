/*
 * Holds one tab's sort order: store and free tabs take a StoreSortOrder, the shelf tab a
 * ShelfSortOrder.
 */
package scene.search.model

import sort.ShelfSortOrder
import sort.StoreSortOrder
import java.io.Serializable

/**
 * 検索結果の並び順。ストア（無料を含む）と本棚で選べる並び順が異なる。
 */
sealed class SearchDisplayOrder : Serializable {
    data class Store(val order: StoreSortOrder) : SearchDisplayOrder()
    data class Shelf(val order: ShelfSortOrder) : SearchDisplayOrder()
}
