/*
 * Declares recommendation lookups that each return an RxJava Single emitting one list. Every call
 * takes an adult-content flag and an analytics parameter object. The two read-finished calls are
 * keyed by an aid string: one yields app RecommendItem values and the other yields response Store
 * items. The newly-arrived call takes a nullable category ID and a result count.
 */
package app.repository

import app.model.RecommendItem
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

/**
 * The read-finished calls take no count argument, so the size of their lists is set by the
 * implementation.
 */
interface ApiRecommendRepository {
    /**
     * 読了後のおすすめ一覧の取得
     *
     * @param isIncludeAdult アダルトを含めるか否か
     * @param firebaseParam アナリティクスイベント用パラメータ
     */
    fun fetchRecommendListReadFinished(
        aid: String,
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<RecommendItem>>


    /**
     * 読了後のおすすめの「もっと見る」一覧の取得
     *
     * @param firebaseParam アナリティクスイベント用パラメータ
     * @param isIncludeAdult アダルトを含めるか否か
     */
    fun fetchRecommendMoreListReadFinished(
        aid: String,
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<GetRecommendResponse.Store>>

    /**
     * 新着書籍のお勧めの取得
     * @param categoryId カテゴリーID
     * @param isIncludeAdult アダルトを含めるか否か
     * @param count 取得件数
     */
    fun fetchNewlyArrivedForYouItemList(
        categoryId: Int?,
        isIncludeAdult: Boolean,
        count: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<GetRecommendResponse.Store>>
}
