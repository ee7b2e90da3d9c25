/*
 * Declares the same-author recommendation lookup. It takes an aid, author ID, adult flag, result
 * limit and analytics parameter object, and returns a Single emitting one item list.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetSameAuthorResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

interface SameAuthorRepository {
    /**
     * 作家おすすめ取得
     */
    fun fetchSameAuthor(
        aId: String,
        authorId: String,
        isAdult: Boolean,
        limit: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<GetSameAuthorResponse.SameAuthorItems>>
}
