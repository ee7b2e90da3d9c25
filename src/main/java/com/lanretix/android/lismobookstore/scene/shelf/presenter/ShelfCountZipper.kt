package com.lanretix.android.lismobookstore.scene.shelf.presenter

import ob.c_2

import viewmodel.EditShelfItemViewModel

/**
 * Combines the star-shelf count and thumbnails into one row.
 */
class ShelfCountZipper : c_2<Int, List<String>, EditShelfItemViewModel> {
    override fun apply(count: Int, itemList: List<String>): EditShelfItemViewModel {
        return EditShelfItemViewModel(itemList, count)
    }
}
