package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.response.GetNewPublicationListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single

/**
 * 最新情報取得時のRepository
 */
interface NewPublicationRepository {
    /**
     * 新刊検知対象のエントリーを取得
     *
     * @param categoryId カテゴリーID
     * @param limitDataNum 最大取得件数
     * @return レスポンス
     */
    fun fetchNewlyArrivedForFollowItemList(
        categoryId: String,
        limitDataNum: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<AId>>

    /**
     * 新刊のエントリーを取得
     *
     * @param categoryId カテゴリーID
     * @param limitDataNum 最大取得件数
     * @param offset オフセット
     *
     * @return レスポンス
     */
    fun fetchNewPublicationList(
        categoryId: String,
        limitDataNum: Int = 25,
        offset: Int? = null, firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetNewPublicationListResponse>

    /**
     * 新刊のエントリーを取得
     *
     * @param list AIDのリスト
     * @return レスポンス
     */
    fun fetchNewlyArrivedForFollowItemDetail(
        list: List<AId>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<ProductItemInfo>>
}
