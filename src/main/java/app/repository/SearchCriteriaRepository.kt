package app.repository

import app.model.SearchCriteria
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.b_2
import jb.v_2

interface SearchCriteriaRepository {
    fun fetchSearchCriteriaList(
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<MutableList<SearchCriteria>>

    /**
     * Takes a MutableList, the type that fetchSearchCriteriaList yields, so a fetched list can be
     * posted back as is.
     */
    fun postSearchCriteriaList(
        searchCriteriaList: MutableList<SearchCriteria>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): b_2

}
