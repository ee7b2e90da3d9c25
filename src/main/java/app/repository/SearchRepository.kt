package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetSearchResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import sort.StoreSortOrder
import io.reactivex.rxjava3.core.Single
import app.model.SearchCriteria
import app.model.SearchResultList

interface SearchRepository {
    /**
     * searchRange is the 1-based range of hits to fetch (start to end, both included). sortOrder is
     * nullable, while every other criterion is required.
     */
    fun fetchSearchResultList(
        searchCriteria: SearchCriteria,
        searchRange: IntRange,
        sortOrder: StoreSortOrder?,
        safeSearchEnable: Boolean,
        isFree: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SearchResultList>

    /**
     * Takes exactly the same arguments as fetchSearchResultList, but emits the raw
     * GetSearchResponse instead of a SearchResultList.
     */
    fun fetchSearchResultListStore(
        searchCriteria: SearchCriteria,
        searchRange: IntRange,
        sortOrder: StoreSortOrder?,
        safeSearchEnable: Boolean,
        isFree: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSearchResponse>
}
