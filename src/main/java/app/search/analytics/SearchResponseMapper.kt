package app.search.analytics

import app.model.SearchCriteria
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSearchResponse
import jb.v_2
import jb.w_2
import jb.z_2
import kotlin.jvm.internal.Lambda
import scene.search.model.FilterItemViewModel
import scene.search.model.SearchResultDescriptionItemViewModel
import scene.search.model.SearchResultListViewModel
import scene.search.model.TitleListCallback
import scene.search.model.ViewType

class SearchResponseMapper(
    private val viewModel: SearchResultListViewModel,
    private val target: TitleListCallback,
    private val presenter: SearchResultPresenter
) : Lambda<z_2<out List<GetSearchResponse.Hits>>>(1),
    Function1<Pair<SearchCriteria, GetSearchResponse>, z_2<out List<GetSearchResponse.Hits>>> {
    override operator fun invoke(pair: Pair<SearchCriteria, GetSearchResponse>): z_2<out List<GetSearchResponse.Hits>> {
        // emitHits runs inside v_2.e and reports through its emitter.
        return v_2.e { emitHits(pair, viewModel, target, presenter, it) }
    }

    companion object {
        private fun emitHits(
            pair: Pair<SearchCriteria, GetSearchResponse>,
            viewModel: SearchResultListViewModel,
            searchTarget: TitleListCallback,
            presenter: SearchResultPresenter,
            emitter: w_2<List<GetSearchResponse.Hits>>
        ) {
            // Null hits become an empty list and a null totalHits becomes 0.
            val hits = pair.second.hits ?: emptyList()
            viewModel.totalHits = pair.second.totalHits ?: 0

            // totalHits decides the empty case, not the size of hits. At 0, any hits present are
            // dropped, and the filter model is set only when there are hits.
            if (viewModel.totalHits == 0) {
                viewModel.descriptionViewModel =
                    SearchResultDescriptionItemViewModel(ViewType.DESCRIPTION_NO_STORE_RESULT)
                emitter.b(emptyList<GetSearchResponse.Hits>())
            } else {
                viewModel.filterViewModel = FilterItemViewModel()
                emitter.b(hits)
            }

            // STORE updates the store count. Every other target updates the shelf count.
            if (searchTarget == TitleListCallback.STORE) {
                presenter.getViewOf().setStoreHitCount(viewModel.totalHits)
            } else {
                presenter.getViewOf().setShelfHitCount(viewModel.totalHits)
            }
        }
    }
}
