package com.lanretix.android.lismobookstore.data.repositoryimplementation

import app.model.SearchCriteria
import app.repository.SavedSearchRepository
import jb.b_2
import jb.v_2
import java.util.ArrayList

object SavedSearchCriteriaListRepositoryImpl : SavedSearchRepository {

    /**
     * The list lives in memory only, shared by all users of this object.
     */
    var searchCriteriaList: List<SearchCriteria> = ArrayList()

    override fun deleteSavedSearchCriteriaList() {
        searchCriteriaList = ArrayList()
    }

    override fun getSavedSearchCriteriaList(): v_2<List<SearchCriteria>> {
        return v_2.o(searchCriteriaList)
    }

    override fun updateSavedSearchCriteria(searchCriteriaList: List<SearchCriteria>): b_2 {
        return b_2.k { emitter ->
            SavedSearchCriteriaListRepositoryImpl.searchCriteriaList = searchCriteriaList.toMutableList()
            emitter.a()
        }
    }
}
