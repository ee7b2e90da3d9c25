/*
 * Re-applies the presenter's currently held items by passing getItems() back into addItemsToList.
 */
package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

/**
 * 保持しているアイテム一覧を再反映するアクション。
 */
class RefreshItemListAction(private val presenter: ItemDetailPresenter) : () -> Unit {
    override fun invoke() {
        presenter.addItemsToList(presenter.getItems())
    }
}
