/*
 * Pairs a list of title cells with its size. This gives the cells-and-count shape that
 * PairListFilter keeps and PagedSearchSubscriber sums.
 */
package app.search.analytics

import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import kotlin.jvm.internal.Lambda

object TitleListSizeMapper : Lambda<Pair<List<TitleCellViewModel>, Int>>(1),
    Function1<List<TitleCellViewModel>, Pair<List<TitleCellViewModel>, Int>> {
    override operator fun invoke(cells: List<TitleCellViewModel>): Pair<List<TitleCellViewModel>, Int> {
        return cells to cells.size
    }
}
