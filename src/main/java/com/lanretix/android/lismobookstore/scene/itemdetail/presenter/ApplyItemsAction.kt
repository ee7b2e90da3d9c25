/*
 * Passes only the list half of a list-and-count pair to the presenter's addItemsToList when
 * invoked; the count is ignored.
 */
package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity

/**
 * アイテム反映アクション。
 */
class ApplyItemsAction(private val presenter: ItemDetailPresenter, private val pair: Pair<List<ItemEntity>, Int>) : () -> Unit {
    override fun invoke() {
        presenter.addItemsToList(pair.first)
    }
}
