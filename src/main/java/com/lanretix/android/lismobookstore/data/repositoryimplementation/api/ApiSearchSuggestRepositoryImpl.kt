/*
 * Fetches search suggestions for a word from the API and turns each returned hit into its query
 * string, emitted as one list.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single
import app.repository.SearchSuggestRepository

object ApiSearchSuggestRepositoryImpl : BaseApiRepository(), SearchSuggestRepository {

    override fun fetchSearchSuggestList(
        searchWord: String, adultFilter: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<String>> {

        // When getApi() returns null, no request is made and the caller gets an immediate error
        // carrying a fixed API code.
        return getApi()?.getSuggest(
            searchWord, adultFilter, firebaseParam = firebaseParam
        )?.map {
            // A null hits list gives an empty list, and a null query becomes an empty string, so
            // the result keeps one entry per hit.
            it.hits?.map { it.query ?: "" } ?: arrayListOf()
        } ?: Single.error(ServerApiException(apiCode = 1572864))

    }

}
