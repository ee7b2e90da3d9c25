/*
 * Applies one fetched result of thumbnails, count and row to that row in place, then asks the
 * fragment to redraw the row at its index in the shared list.
 */
package com.lanretix.android.lismobookstore.scene.shelf.presenter

import shelf.list.ShelfListFragment
import app.shelf.item.EditShelfItemViewModel

class ViewModelUpdater(
    private val view: ShelfListFragment,
    private val viewModelList: List<EditShelfItemViewModel>
) : (Triple<List<String>, Int, EditShelfItemViewModel>) -> Unit {
    override fun invoke(result: Triple<List<String>, Int, EditShelfItemViewModel>) {
        val viewModel = result.third
        viewModel.updateThumbnailUrls(result.first)
        viewModel.updateTitleCount(result.second)
        view.notifyItemChanged(viewModelList.indexOf(viewModel))
    }
}
