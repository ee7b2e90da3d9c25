/*
 * Collector step that appends each first-page cell to the list being built and returns nothing.
 */
package app.wishlist

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

object FirstPageListAdder :
    Function2<MutableList<ItemCellViewModel>, ItemCellViewModel, Unit> {
    override fun invoke(
        list: MutableList<ItemCellViewModel>,
        cell: ItemCellViewModel
    ): Unit = Unit.apply {
        list += cell
    }
}
