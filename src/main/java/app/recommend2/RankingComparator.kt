/*
 * Orders item cells ascending by the value of their first ranking element.
 */
package app.recommend2

import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

class RankingComparator : Comparator<ItemCellViewModel> {

    override fun compare(o1: ItemCellViewModel, o2: ItemCellViewModel): Int {
        // A cell without a ranking element counts as rank 0, so ranks 3, none and 1 sort as none,
        // 1, 3.
        val firstValue = (o1.elements.firstOrNull { it is ItemCellElement.Ranking } as? ItemCellElement.Ranking)?.value ?: 0
        val secondValue = (o2.elements.firstOrNull { it is ItemCellElement.Ranking } as? ItemCellElement.Ranking)?.value ?: 0
        return firstValue.compareTo(secondValue)
    }
}
