/*
 * Wraps a search response in a Single that yields its hits while recording the total count and a
 * description on the view model. invoke defers the work to subscription time through
 * Single.create. emitHits reads the response, updates viewModel, emits, and then refreshes the
 * display control for the store or shelf target.
 */
package app.search.analytics

import app.model.SearchCriteria
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSearchResponse
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleSource
import kotlin.jvm.internal.Lambda
import scene.search.model.FilterViewModel
import scene.search.model.DescriptionViewModel
import scene.search.model.SearchResultViewModel
import scene.search.model.SearchDisplayTarget
import scene.search.model.SearchResultItemType

class SearchResponseMapper(
    private val viewModel: SearchResultViewModel,
    private val target: SearchDisplayTarget,
    private val presenter: SearchResultPresenter
) : Lambda<SingleSource<out List<GetSearchResponse.Hits>>>(1),
    Function1<Pair<SearchCriteria, GetSearchResponse>, SingleSource<out List<GetSearchResponse.Hits>>> {
    override operator fun invoke(pair: Pair<SearchCriteria, GetSearchResponse>): SingleSource<out List<GetSearchResponse.Hits>> {
        // emitHits runs inside Single.create and reports through its emitter.
        return Single.create { emitHits(pair, viewModel, target, presenter, it) }
    }

    companion object {
        private fun emitHits(
            pair: Pair<SearchCriteria, GetSearchResponse>,
            viewModel: SearchResultViewModel,
            searchTarget: SearchDisplayTarget,
            presenter: SearchResultPresenter,
            emitter: SingleEmitter<List<GetSearchResponse.Hits>>
        ) {
            // Null hits or a null totalHits count as none. Only totalHits picks the branch, so a
            // response with hits but a totalHits of 0 still emits an empty list.
            val hits = pair.second.hits ?: emptyList()
            viewModel.totalHits = pair.second.totalHits ?: 0

            if (viewModel.totalHits == 0) {
                viewModel.description =
                    DescriptionViewModel(SearchResultItemType.DESCRIPTION_NO_STORE_RESULT)
                emitter.onSuccess(emptyList<GetSearchResponse.Hits>())
            } else {
                // A fresh FilterViewModel replaces any earlier filter only when there are results.
                viewModel.filter = FilterViewModel()
                emitter.onSuccess(hits)
            }

            // updateDisplayControl runs after onSuccess, so downstream code may already have seen
            // the hits. Every target other than STORE is passed as SHELF.
            if (searchTarget == SearchDisplayTarget.STORE) {
                presenter.updateDisplayControl(presenter.viewMode, viewModel, searchTarget = SearchDisplayTarget.STORE)
            } else {
                presenter.updateDisplayControl(presenter.viewMode, viewModel, searchTarget = SearchDisplayTarget.SHELF)
            }
        }
    }
}
