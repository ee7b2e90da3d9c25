/*
 * Flattens per-source lists of shelf search results into one list. It adds their count to the view
 * model's total and picks a description from that total and the offline flag.
 */
package app.search.analytics

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import kotlin.jvm.internal.Lambda
import scene.search.model.DescriptionViewModel
import scene.search.model.SearchResultViewModel
import scene.search.model.SearchDisplayTarget
import scene.search.model.SearchResultItemType

class SearchResultListMapper(
    private val viewModel: SearchResultViewModel,
    private val presenter: SearchResultPresenter,
    private val isOffline: Boolean
) : Lambda<List<Entities.SearchResultTitleEntity>>(1),
    Function1<List<List<Entities.SearchResultTitleEntity>>, List<Entities.SearchResultTitleEntity>> {
    override operator fun invoke(searchResultTitleEntityList: List<List<Entities.SearchResultTitleEntity>>): List<Entities.SearchResultTitleEntity> {
        var flattened = searchResultTitleEntityList.flatten()
        // totalHits is increased, not set, so it keeps any count already on the view model. For
        // example, 5 existing plus 3 flattened rows gives 8.
        viewModel.totalHits += flattened.size
        presenter.updateDisplayControl(presenter.viewMode, viewModel, searchTarget = SearchDisplayTarget.SHELF)

        // A total of zero empties the list and picks the description from isOffline. Offline with
        // hits sets the has-shelf description. Online with hits leaves the description as it was.
        if (viewModel.totalHits == 0) {
            val type = if (isOffline) {
                SearchResultItemType.DESCRIPTION_NO_NETWORK_NO_SHELF_RESULT
            } else {
                SearchResultItemType.DESCRIPTION_NO_STORE_RESULT
            }
            viewModel.description = DescriptionViewModel(type)
            flattened = emptyList()
        } else if (isOffline) {
            viewModel.description =
                DescriptionViewModel(SearchResultItemType.DESCRIPTION_NO_NETWORK_HAS_SHELF_RESULT)
        }

        return flattened
    }
}
