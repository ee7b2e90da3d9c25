package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.core.SingleEmitter

/**
 * Delivers the resulting list to the emitter.
 *
 * This lambda passes the list of [ItemCellViewModel] to the emitter.
 */
class ItemCellDeliverHandler(private val emitter: SingleEmitter<List<ItemCellViewModel>>) : (List<ItemCellViewModel>) -> Unit {
    override fun invoke(result: List<ItemCellViewModel>) {
        // Hands over the accumulated list as is; this class does not copy it.
        emitter.onSuccess(result)
    }
}
