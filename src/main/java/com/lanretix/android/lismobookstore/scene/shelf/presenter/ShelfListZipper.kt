package com.lanretix.android.lismobookstore.scene.shelf.presenter

import io.reactivex.rxjava3.functions.BiFunction

import viewmodel.EditShelfItemViewModel

/**
 * Combines the all-shelf count and thumbnails into one row, passing 0 as the extra third argument
 * that ShelfCountZipper does not pass.
 */
class ShelfListZipper : BiFunction<Int, List<String>, EditShelfItemViewModel> {
    override fun apply(count: Int, itemList: List<String>): EditShelfItemViewModel {
        return EditShelfItemViewModel(itemList, count, 0)
    }
}
