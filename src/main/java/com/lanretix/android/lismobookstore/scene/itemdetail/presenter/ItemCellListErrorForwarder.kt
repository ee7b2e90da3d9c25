package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import jb.w_2

/**
 * Forwards an error to the emitter.
 */
class ItemCellListErrorForwarder(private val emitter: w_2<List<ItemCellViewModel>>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // The error goes to the emitter unchanged and is not logged here.
        emitter.c(error)
    }
}
