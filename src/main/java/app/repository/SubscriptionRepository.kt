package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single
import app.model.Result

/**
 * サブスクリプション関連のデータソースへのアクセスを提供するRepository
 */
interface SubscriptionRepository {

    /**
     * ユーザーのサブスクリプション情報一覧を取得し返す
     */
    fun fetchUserSubscription(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<List<String>>

    /**
     * ユーザーのサブスクリプションサービスを取得し返す（Result.Ok は試用の有無と契約サービスの一覧）
     */
    fun fetchUserSubscriptionService(
        magazineFlag: ApiServiceEntity.MagazineFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Result>
}
