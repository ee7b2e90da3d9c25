/*
 * Only asks the presenter to refresh its license view when invoked.
 */
package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

/**
 * ライセンス表示を更新するアクション。
 */
class StartSyncAction(private val presenter: ItemDetailPresenter) : () -> Unit {
    override fun invoke() {
        presenter.refreshLicenseView()
    }
}
