package app.repository

import app.model.SearchCriteria
import jb.b_2
import jb.v_2

interface SavedSearchRepository {
    fun getSavedSearchCriteriaList() : v_2<List<SearchCriteria>>
    fun updateSavedSearchCriteria(searchCriteriaList: List<SearchCriteria>) : b_2
    /**
     * Returns Unit, unlike the update, so no result reaches the caller.
     */
    fun deleteSavedSearchCriteriaList()
}
