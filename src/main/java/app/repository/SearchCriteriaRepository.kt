/*
 * Fetches and posts SearchCriteria lists, both as MutableList and both with Firebase event
 * parameters. The fetch returns a Single, while the post reports only completion through
 * Completable.
 */
package app.repository

import app.model.SearchCriteria
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface SearchCriteriaRepository {
    fun fetchSearchCriteriaList(
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<MutableList<SearchCriteria>>

    fun postSearchCriteriaList(
        searchCriteriaList: MutableList<SearchCriteria>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable

}
