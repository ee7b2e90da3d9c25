/*
 * Success callback for the next-page load, taking the page sizes and the comma-joined batch totals
 * from WishPageLoader.
 */
package app.wishlist

import analytics.TimingLogger
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.disposables.CompositeDisposable

class SyncSuccessHandler(
    private val tag: String,
    private val method: String,
    private val startTime: Long,
    private val offset: kotlin.Int,
    private val count: kotlin.Int?,
    private val extra: kotlin.Int,
    private val list: List<Any>,
    private val disposable: CompositeDisposable,
    private val pending: MutableList<ItemCellViewModel>?,
    private val presenter: WishItemListPresenter
) : (Pair<List<kotlin.Int>, String>) -> Unit {
    override fun invoke(result: Pair<List<kotlin.Int>, String>) = Unit.apply {
        // The logged count is offset plus all page sizes, so 0 + [20, 18, 7] = 45. The last value
        // is extra plus the number of page requests.
        TimingLogger.logComplete(
            tag,
            method,
            "syncSingleList()",
            startTime,
            System.currentTimeMillis(),
            offset + result.first.sum(),
            count,
            result.second,
            extra + list.size
        )
        if (!disposable.isDisposed) {
            // A pending list, holding the first-page items and every batch, replaces the visible
            // list in one swap.
            pending?.let {
                presenter.cellViewModels = pending
                presenter.view.showList()
                presenter.view.refreshAdapter()
            }
            presenter.showEmptyState()
        }
    }
}
