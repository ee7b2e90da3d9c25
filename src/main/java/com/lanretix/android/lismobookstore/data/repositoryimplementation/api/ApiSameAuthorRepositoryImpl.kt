/*
 * Fetches other items by the same author from the remote API and always yields a list, never an
 * error. The caller gets an empty list when the call fails, when the response has no items, or
 * when no API is available.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSameAuthorResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single
import timber.log.Timber
import app.repository.SameAuthorRepository

object ApiSameAuthorRepositoryImpl : BaseApiRepository(), SameAuthorRepository {
    override fun fetchSameAuthor(
        aId: String,
        authorId: String,
        isAdult: Boolean,
        limit: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<GetSameAuthorResponse.SameAuthorItems>> {
        // isAdult is sent as 1 or 0, and limit is sent as its decimal string.
        return getApi()?.getSameAuthor(aId, authorId, if (isAdult) 1 else 0, limit.toString(), firebaseParam)?.flatMap {
            it.sameAuthorItems?.let {
                Single.just(it)
            } ?: Single.just(emptyList())
        }?.onErrorReturn {
            Timber.w(it)
            emptyList()
        } ?: Single.just(emptyList())
    }
}
