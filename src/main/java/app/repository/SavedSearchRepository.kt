/*
 * Reads saved SearchCriteria in a Single and replaces them through a Completable update. Deleting
 * all of them returns directly.
 */
package app.repository

import app.model.SearchCriteria
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface SavedSearchRepository {
    fun getSavedSearchCriteriaList() : Single<List<SearchCriteria>>
    fun updateSavedSearchCriteria(searchCriteriaList: List<SearchCriteria>) : Completable
    fun deleteSavedSearchCriteriaList()
}
