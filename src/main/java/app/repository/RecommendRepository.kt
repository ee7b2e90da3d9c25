package app.repository

import app.view.ViewType
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.p_2
import jb.v_2

interface RecommendRepository {
    /**
     * categoryId is nullable here and in fetchRecommendRankingList.
     */
    fun fetchWellaLio(
        viewType: ViewType,
        isIncludeAdult: Boolean,
        isEnvUnlimitedMember: Boolean,
        isMagazineUnlimitedMember: Boolean,
        categoryId: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<MutableList<GetRecommendResponse.Store>>

    /**
     * offset and limit are required non-null Ints.
     */
    fun fetchRecommendRankingList(
        viewType: ViewType,
        isIncludeAdult: Boolean,
        categoryId: Int?,
        offset: Int,
        limit: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<MutableList<ProductItemInfo>>

    /**
     * Takes and yields Store lists of the same type, so the output can feed fetchBookInfo
     * directly.
     */
    fun fetchContentsObtainActual(
        recommendResponse: List<GetRecommendResponse.Store>,
        isLoggedIn: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<MutableList<GetRecommendResponse.Store>>

    /**
     * Returns p_2 of pairs. fetchBookInfoSingle instead returns one v_2 holding the whole list of
     * pairs.
     */
    fun fetchBookInfo(
        response: List<GetRecommendResponse.Store>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): p_2<kotlin.Pair<GetRecommendResponse.Store, ProductItemInfo>>

    fun fetchBookInfoSingle(
        response: List<GetRecommendResponse.Store>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<List<kotlin.Pair<GetRecommendResponse.Store, ProductItemInfo>>>
}
