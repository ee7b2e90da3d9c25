/*
 * Holds saved search criteria in a process-wide singleton in memory only, so the list is lost when
 * the process ends.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import app.model.SearchCriteria
import app.repository.SavedSearchRepository
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.util.ArrayList

object SavedSearchCriteriaListRepositoryImpl : SavedSearchRepository {

    var searchCriteriaList: List<SearchCriteria> = ArrayList()

    override fun deleteSavedSearchCriteriaList() {
        searchCriteriaList = ArrayList()
    }

    override fun getSavedSearchCriteriaList(): Single<List<SearchCriteria>> {
        return Single.just(searchCriteriaList)
    }

    override fun updateSavedSearchCriteria(searchCriteriaList: List<SearchCriteria>): Completable {
        // The list is copied only when the returned Completable is subscribed; before that,
        // readers still see the old list.
        return Completable.create { emitter ->
            SavedSearchCriteriaListRepositoryImpl.searchCriteriaList = searchCriteriaList.toMutableList()
            emitter.onComplete()
        }
    }
}
