/*
 * Reacts to a failed search by matching the error message against connection-state texts, together
 * with the display target and the login state. It first cancels the performance monitor for a
 * page-1 request. It then shows a response error, or switches to the shelf and searches again, or,
 * for a user who is not logged in, sets a no-network description and fills the list with
 * placeholder cells. The viewModel passed in is changed in place and then rendered through the
 * presenter.
 */
package app.search.analytics

import app.usecase.MonitorPerformanceUseCase
import app.list.ListType
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import com.lanretix.android.lismobookstore.scene.searchresult.view.SearchResultDisplayControlView.ViewMode
import com.lanretix.android.lismobookstore.scene.searchresult.view.SearchResultFragment
import kotlin.jvm.internal.Lambda
import app.constant.ConnectionState
import scene.search.model.DescriptionViewModel
import scene.search.model.SearchResultViewModel
import scene.search.model.SearchDisplayTarget
import scene.search.model.SearchResultItemType

class SearchErrorHandler(
    private val paging: IntRange,
    private val screen: MonitorPerformanceUseCase.Screen?,
    private val presenter: SearchResultPresenter,
    private val viewModel: SearchResultViewModel
) : Lambda<Unit>(1), Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        // This uses the same condition as SearchSuccessHandler, which starts the monitor only for
        // page-1 requests with a screen.
        if (paging.first == 1 && screen != null) {
            presenter.monitorPerformanceUseCase.cancel(screen)
        }

        // Errors are told apart by comparing the message with ConnectionState texts. An online-state
        // error on the store target shows the error and skips everything below.
        if (throwable.message == ConnectionState.ON_LINE.text && presenter.displayTarget == SearchDisplayTarget.STORE) {
            presenter.fragment.showError(throwable, SearchResultFragment.ErrorType.GetResponse)
            return
        }

        // On the shelf tab, only an offline error on the store target acts: it switches to the
        // shelf and reloads with IntRange(1, 100).
        if (presenter.displaySearch.isLoggedIn()) {
            if (throwable.message == ConnectionState.OFF_LINE.text &&
                presenter.displayTarget == SearchDisplayTarget.STORE
            ) {
                presenter.onTabSelected(SearchDisplayTarget.SHELF)
                // The search reads displayTarget after onTabSelected, so it runs for whatever
                // target that call leaves set.
                presenter.search(presenter.displayTarget, IntRange(1, 100), true)
            }
        } else {
            // When the user is not logged in, the placeholder fill below runs for every error and
            // target. Only the description and view-mode reset depend on an offline error on FREE
            // or STORE.
            if (presenter.displayTarget == SearchDisplayTarget.FREE ||
                presenter.displayTarget == SearchDisplayTarget.STORE
            ) {
                if (throwable.message == ConnectionState.OFF_LINE.text) {
                    viewModel.description =
                        DescriptionViewModel(SearchResultItemType.DESCRIPTION_NOT_LOGIN_NO_NETWORK_RESULT)
                    viewModel.filter = null
                    // ViewMode.NONE is stored on the presenter before it is pushed, so later reads
                    // of presenter.viewMode see it too.
                    presenter.viewMode = ViewMode.NONE
                    presenter.updateDisplayControl(presenter.viewMode)
                }
            }

            // Fill the list with placeholder shelf cells.
            val animated = mutableListOf<TitleCellViewModel>()
            // The placeholder count scales with columnCount; for example, 3 columns give 60 cells.
            repeat(20 * presenter.columnCount) {
                animated += TitleCellViewModel.AnimatedTitleCellViewModel.createWithMap(
                    ListType.SEARCH_SHELF,
                    false
                )
            }
            // Items are replaced rather than appended. showItems gets its own copy with false as
            // the second argument, while the success path passes true.
            viewModel.items = ArrayList(animated)
            val viewList = viewModel.items.toList()
            presenter.showItems(viewList, false, presenter.displayTarget)
        }
    }
}
