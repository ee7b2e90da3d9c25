package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetSameAuthorResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl

/**
 * aId and authorId are both plain strings, so passing them in swapped order still compiles.
 */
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
    ): jb.v_2<List<GetSameAuthorResponse.SameAuthorItems>>
}
