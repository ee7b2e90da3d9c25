package app.search.analytics

import app.usecase.MonitorPerformanceUseCase
import app.list.ListType
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import com.lanretix.android.lismobookstore.scene.searchresult.view.SearchResultDisplayControlView.ViewMode
import com.lanretix.android.lismobookstore.scene.searchresult.view.SearchResultFragment
import kotlin.jvm.internal.Lambda
import network.NetworkState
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
        // Cancels the monitor under the same condition SearchSuccessHandler uses to start it.
        if (paging.first == 1 && screen != null) {
            presenter.monitorPerformanceUseCase.cancel(screen)
        }

        // Errors are told apart by comparing the message with NetworkState texts. An online-state
        // error on the store target shows the error and skips everything below.
        if (throwable.message == NetworkState.ON_LINE.text && presenter.displayTarget == SearchDisplayTarget.STORE) {
            presenter.getViewOf().showError(throwable, SearchResultFragment.ErrorType.GetResponse)
            return
        }

        // On the shelf tab, only an offline error on the store target acts: it switches to the
        // shelf and reloads with IntRange(1, 100).
        if (presenter.displaySearchResultUseCase.isShelfTab) {
            if (throwable.message == NetworkState.OFF_LINE.text &&
                presenter.displayTarget == SearchDisplayTarget.STORE
            ) {
                presenter.applyDisplayTargetFor(SearchDisplayTarget.SHELF)
                presenter.loadWithDefaults(presenter.displayTarget, IntRange(1, 100), true)
            }
        } else {
            // Off the shelf tab, an offline error on the free or store target also shows the
            // no-network description and removes the filter and controls.
            if (presenter.displayTarget == SearchDisplayTarget.FREE ||
                presenter.displayTarget == SearchDisplayTarget.STORE
            ) {
                if (throwable.message == NetworkState.OFF_LINE.text) {
                    viewModel.descriptionViewModel =
                        DescriptionViewModel(SearchResultItemType.DESCRIPTION_NOT_LOGIN_NO_NETWORK_RESULT)
                    viewModel.filterViewModel = null
                    presenter.setViewModeOf(ViewMode.NONE)
                    presenter.refreshControlWithDefaults(presenter.getViewModeOf())
                }
            }

            // Fill the list with placeholder shelf cells.
            val animated = mutableListOf<TitleCellViewModel>()
            repeat(20 * presenter.columnCount) {
                animated += TitleCellViewModel.Builder.factory.create(
                    ListType.SEARCH_SHELF,
                    false
                )
            }
            viewModel.itemList = animated
            val viewList = viewModel.itemList.map { it.titleItem }
            // Renders with false, where the success path passes true.
            presenter.renderListFor(viewList, false, presenter.displayTarget)
        }
    }
}
