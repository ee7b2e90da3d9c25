/*
 * Applies one chunk of shelf cells on the UI thread for PagedSearchSubscriber. It shares isFirst,
 * targetList and shelfState with the other chunks of the same search, so the first replacing chunk
 * clears the shelf and later ones add to it.
 */
package app.search.analytics

import app.usecase.MonitorPerformanceUseCase
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.disposables.Disposable
import scene.search.model.SearchResultViewModel
import scene.search.model.SearchDisplayTarget

class ShelfUpdateRunnable(
    private val disposable: Disposable?,
    private val cells: List<List<TitleCellViewModel>>,
    private val isFirst: Ref.BooleanRef,
    private val presenter: SearchResultPresenter,
    private val appendOnly: Boolean,
    private val targetList: MutableList<TitleCellViewModel>,
    private val shelfState: SearchResultViewModel
) : Runnable {
    /**
     * Does nothing when disposable is null or disposable.isDisposed() returns true.
     */
    override fun run() {
        if (disposable != null && !disposable.isDisposed()) {
            val list = cells
            // Runnables run one after another on the UI thread, so isFirst here already reflects
            // every earlier chunk that has run.
            if (!isFirst.element) {
                presenter.monitorPerformanceUseCase.start(MonitorPerformanceUseCase.Screen.SEARCH_RESULT_SHELF)
            }
            // In append mode, cells go only to targetList, and nothing is shown from here.
            if (appendOnly) {
                targetList.addAll(list.flatten())
            } else {
                // Setting isFirst right after clearing keeps later chunks from wiping the cells
                // added by earlier ones.
                if (!isFirst.element) {
                    shelfState.items.clear()
                    isFirst.element = true
                }
                shelfState.items.addAll(list.flatten())
                val viewList = shelfState.items.toList()
                presenter.showItems(viewList, true, SearchDisplayTarget.SHELF)
            }
        }
    }
}
