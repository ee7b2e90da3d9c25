/*
 * Consumes the pair emitted by PagedSearchSubscriber. It logs the sync's timing, counts and
 * per-chunk string, then, if allowed, renders the prepared items on the shelf.
 */
package app.search.analytics

import analytics.TimingLogger
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import kotlin.jvm.internal.Lambda
import io.reactivex.rxjava3.disposables.CompositeDisposable
import scene.search.model.SearchResultViewModel
import scene.search.model.SearchDisplayTarget

class SyncSuccessHandler(
    private val category: String,
    private val action: String,
    private val startTime: Long,
    private val baseCount: Int,
    private val position: Int?,
    private val offset: Int,
    private val cells: List<TitleCellViewModel>,
    private val disposables: CompositeDisposable,
    private val shouldRender: Boolean,
    private val viewModel: SearchResultViewModel,
    private val newItems: List<TitleCellViewModel>,
    private val presenter: SearchResultPresenter
) : Lambda<Unit>(1), Function1<Pair<List<Int>, String>, Unit> {
    override fun invoke(pair: Pair<List<Int>, String>) {
        // The logged total adds baseCount to the sum of per-source counts. For example, baseCount
        // 10 with counts [10, 10, 5] logs 35 alongside the string "20,5". The last figure is
        // offset plus cells.size.
        TimingLogger.logComplete(
            category,
            action,
            "syncSingleList()",
            startTime,
            System.currentTimeMillis(),
            baseCount + pair.first.sum(),
            position,
            pair.second,
            offset + cells.size
        )
        // Renders a copy of newItems only when shouldRender is set and disposables.isDisposed() returns
        // false.
        if (!disposables.isDisposed() && shouldRender) {
            // viewModel.items is replaced by a copy of newItems, not merged with what the chunks
            // added during the sync.
            viewModel.items = ArrayList(newItems)
            val viewList = viewModel.items.toList()
            presenter.showItems(viewList, true, SearchDisplayTarget.SHELF)
        }
    }
}
