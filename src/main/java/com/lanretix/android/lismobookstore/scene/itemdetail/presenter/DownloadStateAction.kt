/*
 * Resets the presenter's view and state to the not-downloaded case: download text and button, NONE
 * display mode, browser-read selection, hidden read button.
 */
package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import com.lanretix.android.lismobookstore.R
import app.usecase.DownloadItemStatus

/**
 * ダウンロード状態更新アクション。
 */
class DownloadStateAction(private val presenter: ItemDetailPresenter) : () -> Unit {
    override fun invoke() {
        presenter.view.showDownloadText(presenter.view.getString(R.string.bookapp_item_detail_download_text))
        presenter.view.resetDownloadButton(true)
        presenter.displayMode = DownloadItemStatus.NONE
        presenter.selectedIndex = R.string.bookapp_item_detail_browser_read_text
        presenter.view.setReadButtonVisible(false)

        // The purchase button is hidden only when a current item exists and its isDownloadOnly is
        // exactly 1; null or other values leave the button unchanged.
        val entity = presenter.currentItem
        entity?.let {
            val downloadOnlyFlg = it.isDownloadOnly
            if (downloadOnlyFlg != null && downloadOnlyFlg == 1) {
                presenter.view.setPurchaseButtonVisible(false)
            }
        }
    }
}
