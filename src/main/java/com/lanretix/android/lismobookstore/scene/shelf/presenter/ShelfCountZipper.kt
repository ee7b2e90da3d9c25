/*
 * Builds the STAR row from a starred item count and cover URLs through
 * EditShelfItemViewModel.starShelf, for use as a Single.zip combiner.
 */
package com.lanretix.android.lismobookstore.scene.shelf.presenter

import io.reactivex.rxjava3.functions.BiFunction

import app.shelf.item.EditShelfItemViewModel

class ShelfCountZipper : BiFunction<Int, List<String>, EditShelfItemViewModel> {
    override fun apply(count: Int, itemList: List<String>): EditShelfItemViewModel {
        return EditShelfItemViewModel.starShelf(itemList, count)
    }
}
