/*
 * Runs a list of Single sources in chunks of pageSize, blocking on each chunk, and feeds the
 * resulting title cells into the shelf as each chunk finishes. Each chunk is zipped through
 * PairListFilter, and its cells are applied either by a ShelfUpdateRunnable posted to the UI
 * thread or inline with the same steps. isFirst is shared with those runnables, so the first
 * replacing chunk clears shelfState.items and later chunks add to it. When no chunk is left, or
 * the shared container is empty, the Single emits every collected pair's count and a comma-joined
 * string of per-chunk totals.
 */
package app.search.analytics

import analytics.TimingLogger
import app.usecase.MonitorPerformanceUseCase
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.core.SingleSource
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import org.chromium.base.ThreadUtils
import scene.search.model.SearchResultViewModel
import scene.search.model.SearchDisplayTarget

class PagedSearchSubscriber<T>(
    private val items: List<SingleSource<*>>,
    private val disposables: CompositeDisposable?,
    private val disposableRef: Ref.ObjectRef<Disposable?>,
    private val pageSize: Int,
    private val postToUi: Boolean,
    private val isFirst: Ref.BooleanRef,
    private val presenter: SearchResultPresenter,
    private val appendOnly: Boolean,
    private val targetList: MutableList<TitleCellViewModel>,
    private val shelfState: SearchResultViewModel
) : SingleOnSubscribe<Pair<List<Int>, String>> {
    /**
     * blockingGet holds the subscribing thread until every source in a chunk succeeds. A failing
     * source makes it throw, and the catch below turns that into onError.
     */
    override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>) {
        try {
            val list = items
            val disposables = disposables
            // The disposable is read once here, and each posted runnable receives this same
            // reference, which it checks before doing any work.
            val disposable = disposableRef.element
            val pageSize = pageSize
            val postToUi = postToUi
            val allCells = mutableListOf<Pair<List<TitleCellViewModel>, Int>>()
            val positions = mutableListOf<Int>()
            var index = 0
            while (true) {
                // Chunks are rebuilt on every pass, and the loop ends when index passes the last
                // chunk. For example, 45 items with pageSize 20 give chunks of 20, 20 and 5. A
                // pageSize of zero or less makes chunked throw, and the catch passes that to
                // emitter.onError.
                val slice = list.chunked(pageSize).getOrNull(index) ?: break
                // Single.zip waits for every source in the slice and hands their results as an
                // array to PairListFilter, which keeps only the Pair elements. chunked never
                // yields an empty chunk, so each zip has at least one source.
                val pages = Single.zip(slice, TimingLogger.FunctionAdapter<Array<Any?>, MutableList<Pair<List<TitleCellViewModel>, Int>>>(PairListFilter))
                    .blockingGet() as MutableList<Pair<List<TitleCellViewModel>, Int>>
                val cells = pages.map { it.first }
                // This branch and ShelfUpdateRunnable.run apply the same steps. Only the posted
                // runnable checks the disposable first.
                if (postToUi) {
                    ThreadUtils.runOnUiThread(
                        ShelfUpdateRunnable(
                            disposable,
                            cells,
                            isFirst,
                            presenter,
                            appendOnly,
                            targetList,
                            shelfState
                        )
                    )
                } else {
                    if (!isFirst.element) {
                        presenter.monitorPerformanceUseCase.start(MonitorPerformanceUseCase.Screen.SEARCH_RESULT_SHELF)
                    }
                    if (appendOnly) {
                        targetList.addAll(cells.flatten())
                    } else {
                        // The shelf is cleared once per search: the first replacing chunk swaps
                        // out the old items and later chunks append. For example, chunks holding
                        // 20, 20 and 5 cells make showItems receive 20, then 40, then 45 items.
                        if (!isFirst.element) {
                            shelfState.items.clear()
                            isFirst.element = true
                        }
                        shelfState.items.addAll(cells.flatten())
                        val viewList = shelfState.items.toList()
                        presenter.showItems(viewList, true, SearchDisplayTarget.SHELF)
                    }
                }
                allCells.addAll(pages)
                // Stores the chunk's total. For example, with pageSize 2 and sources whose pairs
                // count 10, 10 and 5, the chunks give totals 20 and 5.
                positions.add(pages.sumOf { it.second })
                index++

                // Stops early once the shared container reports no entries.
                if (disposables != null) {
                    if (disposables.size() == 0) {
                        break
                    }
                }
            }
            // For the example above, the emitted pair is ([10, 10, 5], "20,5"). Per-source counts
            // come first, in order, and per-chunk totals come second.
            val pair = allCells to positions
            emitter.onSuccess(
                Pair(
                    pair.first.map { it.second },
                    pair.second.joinToString(",")
                )
            )
        } catch (t: Throwable) {
            // Any failure in the loop, including a failed cast, is passed to emitter.onError instead of
            // leaving subscribe.
            emitter.onError(t)
        }
    }
}
