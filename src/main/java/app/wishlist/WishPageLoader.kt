/*
 * Loads the remaining wishlist pages a few at a time on the subscribing thread, blocking on each
 * batch, then emits a summary. Each batch of pageSize page Singles is zipped and filtered by
 * PairListFilter, then either posted to the UI thread through ResultPostRunnable or applied to the
 * presenter directly. The emitted pair lists every page's size together with the comma-joined
 * per-batch totals.
 */
package app.wishlist

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel.Placeholder
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import org.chromium.base.ThreadUtils

// Runs the page requests in batches and hands every batch's items to the presenter.
class WishPageLoader(
    private val list: List<Single<Pair<List<ItemCellViewModel>, kotlin.Int>>>,
    private val compositeDisposable: CompositeDisposable?, private val disposable: () -> Disposable?,
    private val pageSize: Int, private val isSync: Boolean,
    private val pending: MutableList<ItemCellViewModel>?, private val presenter: WishItemListPresenter
) : SingleOnSubscribe<Pair<List<kotlin.Int>, String>> {
    override fun subscribe(emitter: SingleEmitter<Pair<List<kotlin.Int>, String>>) {
        try {
            // The handle is read once, when loading starts; the presenter sets it after subscribe
            // returns.
            val currentDisposable = disposable()
            val pages = ArrayList<Pair<List<ItemCellViewModel>, kotlin.Int>>()
            val counts = ArrayList<kotlin.Int>()
            var start = 0
            while (true) {
                // Batches are recut on every pass. With 3 page requests and pageSize 2 the batches
                // hold 2 and then 1, and the third pass ends the loop.
                val resultList = list.chunked(pageSize).getOrNull(start) ?: break
                val results = Single.zip(resultList) { PairListFilter(it) }.blockingGet()
                val pageItems = results.map { it.first }
                if (isSync) {
                    ThreadUtils.runOnUiThread(ResultPostRunnable(currentDisposable, pageItems, pending, presenter))
                } else {
                    val items = pageItems.flatten()
                    if (pending == null) {
                        if (presenter.cellViewModels.any { it is Placeholder }) {
                            items.firstOrNull()?.map?.put("measure_fps", "")
                            if (items.isNotEmpty()) {
                                presenter.cellViewModels = items.toMutableList()
                                presenter.view.showList()
                            }
                        } else {
                            presenter.cellViewModels.addAll(items)
                        }
                        presenter.view.refreshAdapter()
                    } else {
                        pending.addAll(items)
                    }
                }
                pages.addAll(results)
                // Per-batch total, so pages of 20 and 18 items add 38 to the summary.
                counts.add(results.sumOf { it.second })
                start++
                // Stop once the subscriptions have been cleared
                if (compositeDisposable != null && compositeDisposable.size() == 0) break
            }
            emitter.onSuccess(pages.map { it.second } to counts.joinToString(","))
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }
}
