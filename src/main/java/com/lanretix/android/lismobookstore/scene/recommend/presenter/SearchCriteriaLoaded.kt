/*
 * Success step for one entry's search-criteria load. It turns each SearchCriteria into a model
 * with text built by the presenter, shows the models, flags the entry as loaded, and completes
 * immediately.
 */
package com.lanretix.android.lismobookstore.scene.recommend.presenter

import app.model.SearchCriteria
import app.recommend.ContentKinds
import app.recommend.SearchCriteriaModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource

class SearchCriteriaLoaded(
    private val infos: List<ContentKinds.RecommendInfo>,
    private val index: Int,
    private val presenter: RecommendPresenter
) : Function1<List<SearchCriteria>, CompletableSource> {
    override fun invoke(list: List<SearchCriteria>): CompletableSource {
        infos[index].isError = false
        val fragment = presenter.fragment
        val info = infos[index]
        // Order is kept, because the fold appends to a single ArrayList; an empty input shows an
        // empty list rather than null.
        val searchCriteriaList = list.fold(arrayListOf<SearchCriteriaModel>()) { acc, searchCriteria ->
            acc.apply {
                add(SearchCriteriaModel(searchCriteria, presenter.buildSearchCriteriaText(searchCriteria)))
            }
        }
        fragment.showSearchCriteria(info, searchCriteriaList)
        info.isLoaded = true
        // Records the search-criteria content type as updated before the loaded count moves on.
        presenter.displaySettings.markUpdated(ContentKinds.ContentType.SEARCH_CRITERIA)
        presenter.incrementLoadedCount()
        return Completable.complete()
    }
}
