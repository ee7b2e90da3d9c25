/*
 * Fetches suggestion Strings for a search word. adultFilter is nullable, so a caller may pass null
 * instead of true or false.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

interface SearchSuggestRepository {
    /**
     * 検索予測取得API
     */
    fun fetchSearchSuggestList(
        searchWord: String,
        adultFilter: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<String>>
}
