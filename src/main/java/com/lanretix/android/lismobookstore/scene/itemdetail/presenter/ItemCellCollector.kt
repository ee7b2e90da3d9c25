package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

/**
 * Accumulates [ItemCellViewModel] instances into a list.
 *
 * This lambda adds each model to the provided MutableList.
 */
object ItemCellCollector : (MutableList<ItemCellViewModel>, ItemCellViewModel) -> Unit {
    /**
     * Mutates the caller's list in place; a duplicate model is added again.
     */
    override fun invoke(list: MutableList<ItemCellViewModel>, model: ItemCellViewModel) {
        list.add(model)
    }
}
