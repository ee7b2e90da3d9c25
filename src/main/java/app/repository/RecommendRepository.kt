/*
 * Fetches recommendation Stores for a ViewType, then enriches them. fetchContentsObtainActual maps
 * a Store list to a Store list, and the fetchBookInfo pair matches Stores with ProductItemInfo.
 * Every call takes a FirebaseEventParameterRepositoryImpl.
 */
package app.repository

import app.model.ViewType
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

interface RecommendRepository {
    /**
     * categoryId is nullable. An adult filter and two membership flags go with the ViewType, and
     * the result is a mutable Store list.
     */
    fun fetchWellaLio(
        viewType: ViewType,
        isIncludeAdult: Boolean,
        isEnvUnlimitedMember: Boolean,
        isMagazineUnlimitedMember: Boolean,
        categoryId: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<MutableList<GetRecommendResponse.Store>>

    /**
     * Unlike fetchWellaLio, this call pages with offset and limit and has no membership flags. It
     * returns ProductItemInfo rather than Stores.
     */
    fun fetchRecommendRankingList(
        viewType: ViewType,
        isIncludeAdult: Boolean,
        categoryId: Int?,
        offset: Int,
        limit: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<MutableList<ProductItemInfo>>

    /**
     * Input and output share the Store element type, so this call can take the list returned by
     * fetchWellaLio. isLoggedIn is passed in by the caller.
     */
    fun fetchContentsObtainActual(
        recommendResponse: List<GetRecommendResponse.Store>,
        isLoggedIn: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<MutableList<GetRecommendResponse.Store>>

    /**
     * Returns Observable of pairs. fetchBookInfoSingle instead returns one Single holding the whole list of
     * pairs.
     */
    fun fetchBookInfo(
        response: List<GetRecommendResponse.Store>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Observable<kotlin.Pair<GetRecommendResponse.Store, ProductItemInfo>>

    /**
     * Emits once with the whole list of Store and ProductItemInfo pairs, where fetchBookInfo emits
     * them as an Observable.
     */
    fun fetchBookInfoSingle(
        response: List<GetRecommendResponse.Store>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<kotlin.Pair<GetRecommendResponse.Store, ProductItemInfo>>>
}
