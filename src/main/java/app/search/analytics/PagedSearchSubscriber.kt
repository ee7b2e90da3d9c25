package app.search.analytics

import analytics.TimingLogger
import app.usecase.MonitorPerformanceUseCase
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import jb.v_2
import jb.w_2
import jb.y_2
import jb.z_2
import kotlin.jvm.internal.Ref
import mb.b_2
import mb.c_2
import org.chromium.base.ThreadUtils
import scene.search.model.SearchResultListViewModel
import scene.search.model.TitleListCallback

/**
 * Splits items into pages of pageSize and hands each page's cell lists to the shelf. At the end it
 * emits every list size and the total for each page.
 */
class PagedSearchSubscriber<T>(
    private val items: List<z_2<*>>,
    private val disposables: b_2?,
    private val disposableRef: Ref.ObjectRef<c_2?>,
    private val pageSize: Int,
    private val postToUi: Boolean,
    private val isFirst: Ref.BooleanRef,
    private val presenter: SearchResultPresenter,
    private val appendOnly: Boolean,
    private val targetList: MutableList<TitleCellViewModel>,
    private val shelfState: SearchResultListViewModel
) : y_2<Pair<List<Int>, String>> {
    override fun subscribe(emitter: w_2<Pair<List<Int>, String>>) {
        try {
            val list = items
            val disposables = disposables
            // disposableRef is read once, so reassigning it later does not reach runnables already
            // built in this run.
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
                // emitter.c.
                val slice = list.chunked(pageSize).getOrNull(index) ?: break
                val pages = v_2.A(slice, TimingLogger.FunctionAdapter(PairListFilter))
                    .d() as MutableList<Pair<List<TitleCellViewModel>, Int>>
                val cells = pages.map { it.first }
                // With postToUi, the same steps run on the UI thread through ShelfUpdateRunnable.
                // Otherwise they run on the calling thread, in the same order.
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
                        if (!isFirst.element) {
                            shelfState.itemList.clear()
                            isFirst.element = true
                        }
                        shelfState.itemList.addAll(cells.flatten())
                        val viewList = shelfState.itemList.map { it.titleItem }
                        presenter.renderListFor(viewList, true, TitleListCallback.SHELF)
                    }
                }
                // positions gains one entry per page, holding the sum of that page's list sizes.
                allCells.addAll(pages)
                positions.add(pages.sumOf { it.second })
                index++

                // Stops early once the shared container reports no entries.
                if (disposables != null) {
                    if (disposables.g() == 0) {
                        break
                    }
                }
            }
            // List sizes [3, 2] in the first page and [4] in the second emit ([3, 2, 4], "5,4").
            val pair = allCells to positions
            emitter.b(
                Pair(
                    pair.first.map { it.second },
                    pair.second.joinToString(",")
                )
            )
        } catch (t: Throwable) {
            // Any failure in the loop, including a failed cast, is passed to emitter.c instead of
            // leaving subscribe.
            emitter.c(t)
        }
    }
}
