/*
 * Applies one batch of loaded pages to the presenter on the UI thread, but only while the
 * subscription handle exists and is not disposed.
 */
package app.wishlist

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel.Placeholder
import io.reactivex.rxjava3.disposables.Disposable

class ResultPostRunnable(
    private val disposable: Disposable?,
    private val list: List<List<ItemCellViewModel>>,
    private val pending: MutableList<ItemCellViewModel>?,
    private val presenter: WishItemListPresenter
) : Runnable {
    override fun run() {
        if (disposable != null && !disposable.isDisposed) {
            val resultList = list.flatten()
            // Without a pending list the batch goes on screen, either replacing a placeholder grid
            // (with its first cell marked for FPS measurement) or being appended. Otherwise it
            // waits in the pending list.
            if (pending == null) {
                if (presenter.cellViewModels.any { it is Placeholder }) {
                    resultList.firstOrNull()?.map?.put("measure_fps", "")
                    if (resultList.isNotEmpty()) {
                        presenter.cellViewModels = resultList.toMutableList()
                        presenter.view.showList()
                    }
                } else {
                    presenter.cellViewModels.addAll(resultList)
                }
                presenter.view.refreshAdapter()
            } else {
                pending.addAll(resultList)
            }
        }
    }
}
