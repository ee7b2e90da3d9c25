package com.lanretix.android.lismobookstore.scene.shelf.presenter

import io.reactivex.rxjava3.functions.BiFunction

import app.shelf.item.EditShelfItemViewModel

/**
 * Combines the all-shelf count and thumbnails into the ALL row.
 *
 */
class ShelfListZipper : BiFunction<Int, List<String>, EditShelfItemViewModel> {
    override fun apply(count: Int, itemList: List<String>): EditShelfItemViewModel {
        return EditShelfItemViewModel.allShelf(itemList, count)
    }
}
