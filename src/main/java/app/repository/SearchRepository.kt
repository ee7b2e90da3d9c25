package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetSearchResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import enumtype.SortOrder
import id.SearchRange
import jb.v_2
import app.model.SearchCriteria
import app.model.SearchResultList

interface SearchRepository {
    /**
     * sortOrder is nullable, while every other criterion is required.
     */
    fun fetchSearchResultList(
        searchCriteria: SearchCriteria,
        searchRange: SearchRange,
        sortOrder: SortOrder?,
        safeSearchEnable: Boolean,
        isFree: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<SearchResultList>

    /**
     * Takes exactly the same arguments as fetchSearchResultList, but emits the raw
     * GetSearchResponse instead of a SearchResultList.
     */
    fun fetchSearchResultListStore(
        searchCriteria: SearchCriteria,
        searchRange: SearchRange,
        sortOrder: SortOrder?,
        safeSearchEnable: Boolean,
        isFree: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<GetSearchResponse>
}
