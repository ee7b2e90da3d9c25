/*
 * Sorts item cells by the startDate of each cell's first Distribution element, latest first; a
 * cell without one compares as an empty value.
 */
package app.nextvolume

import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

// Distribution要素の値の降順で並べるComparator
internal class DistributionComparator : Comparator<ItemCellViewModel> {
    override fun compare(o1: ItemCellViewModel, o2: ItemCellViewModel): Int {
        // o2 is passed first to reverse the natural order.
        return compareValues(
            (o2.elements.find { it is ItemCellElement.Distribution } as? ItemCellElement.Distribution)?.startDate ?: "",
            (o1.elements.find { it is ItemCellElement.Distribution } as? ItemCellElement.Distribution)?.startDate ?: ""
        )
    }
}
