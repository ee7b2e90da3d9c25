package app.wishlist

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

/**
 * Accumulator for collect. It appends in emission order.
 */
object FirstPageListAdder :
    Function2<MutableList<ItemCellViewModel>, ItemCellViewModel, Unit> {
    override fun invoke(
        p1: MutableList<ItemCellViewModel>,
        p2: ItemCellViewModel
    ): Unit = Unit.apply {
        p1 += p2
    }
}
