/*
 * Applies a successful store search to the screen. For a page-1 request it starts the performance
 * monitor, then logs the hit count. It picks a view mode from the description set earlier, for
 * example by SearchResponseMapper, or else from the login state. It then removes loading cells or
 * fills placeholders before handing the hits to showStoreListItems.
 */
package app.search.analytics

import app.usecase.MonitorPerformanceUseCase
import app.list.ListType
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSearchResponse
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import com.lanretix.android.lismobookstore.scene.searchresult.view.SearchResultDisplayControlView.ViewMode
import kotlin.jvm.internal.Lambda
import scene.search.model.SearchResultViewModel
import scene.search.model.SearchDisplayTarget
import scene.search.model.SearchResultItemType

class SearchSuccessHandler(
    private val paging: IntRange,
    private val screen: MonitorPerformanceUseCase.Screen?,
    private val presenter: SearchResultPresenter,
    private val viewModel: SearchResultViewModel,
    private val isAppend: Boolean,
    private val target: SearchDisplayTarget
) : Lambda<Unit>(1), Function1<List<GetSearchResponse.Hits>, Unit> {
    override fun invoke(hits: List<GetSearchResponse.Hits>) {
        // The monitor starts only when paging.first is 1 and a screen is given.
        if (paging.first == 1 && screen != null) {
            presenter.monitorPerformanceUseCase.start(screen)
        }

        presenter.logSearchEnd(hits.size)

        // A missing description, or a type outside the three no-network cases, becomes null, so
        // the elvis picks a tab mode. For example, DESCRIPTION_NO_STORE_RESULT with a logged-in
        // user gives ORDER_BUTTON_STORE_SHELF_TAB.
        val type = viewModel.description?.type
        val controlType = when (type) {
            SearchResultItemType.DESCRIPTION_NO_NETWORK_HAS_SHELF_RESULT -> ViewMode.ORDER_BUTTON
            SearchResultItemType.DESCRIPTION_NO_NETWORK_NO_SHELF_RESULT -> ViewMode.NONE
            SearchResultItemType.DESCRIPTION_NOT_LOGIN_NO_NETWORK_RESULT -> ViewMode.NONE
            else -> null
        } ?: if (presenter.displaySearch.isLoggedIn()) {
            ViewMode.ORDER_BUTTON_STORE_SHELF_TAB
        } else {
            ViewMode.ORDER_BUTTON_STORE_FREE_TAB
        }

        presenter.viewMode = controlType
        presenter.updateDisplayControl(presenter.viewMode)

        // Appending, or a non-empty first load, removes the loading cells for displayTarget. Only
        // an empty non-append result swaps in placeholders, 20 per column.
        if (isAppend) {
            presenter.removeLoadingCellsFor(presenter.displayTarget)
        } else {
            if (hits.isNotEmpty()) {
                presenter.removeLoadingCellsFor(presenter.displayTarget)
            } else {
                // Fill the list with placeholder shelf cells.
                val animated = mutableListOf<TitleCellViewModel>()
                repeat(20 * presenter.columnCount) {
                    animated += TitleCellViewModel.AnimatedTitleCellViewModel.createWithMap(
                        ListType.SEARCH_SHELF,
                        false
                    )
                }
                viewModel.items = ArrayList(animated)
                val viewList = viewModel.items.toList()
                // The placeholders are shown for target, while loading cells are removed for
                // presenter.displayTarget.
                presenter.showItems(viewList, true, target)
            }
        }

        // showStoreListItems runs in every case, even after placeholders were shown, and receives
        // isAppend unchanged.
        presenter.showStoreListItems(target, viewModel, hits, isAppend)
    }
}
