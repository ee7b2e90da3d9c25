package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetSearchResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import enumtype.SortOrder
import id.SearchRange
import io.reactivex.rxjava3.core.Single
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
    ): Single<SearchResultList>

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
    ): Single<GetSearchResponse>
}
