/*
 * Forwards a failure to the SingleEmitter of a cell-list Single, so that Single ends with this
 * error instead of a list.
 */
package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.core.SingleEmitter

/**
 * Forwards an error to the emitter.
 */
class ItemCellListErrorForwarder(private val emitter: SingleEmitter<List<ItemCellViewModel>>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        emitter.onError(error)
    }
}
