package app.repository

import app.model.Sale
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single

/**
 * セールに関する処理を行うRepository
 */
interface SaleRepository {
    /**
     * セール取得関連のAPIをコールする
     * @param offset ページ 指定しない場合はページング指定なしで取得
     * 概要：セール対象タイトルの価格変更/フラグ情報を取得
     *     セール一覧のエントリーを取得
     *
     * @return Pair(セール一覧、総件数)
     *
     */
    fun fetchSaleList(offset: Int? = null, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<Pair<List<AId>, Int>>

    /**
     * セール取得関連のAPIをコールする
     *
     * 概要：セール対象タイトルの価格変更/フラグ情報を取得
     *
     * @param aidList AIDリスト
     * @return リストレスポンス
     *
     */
    fun fetchSaleInfo(
        aidList: List<AId>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Pair<List<Sale>, Int>>
}
