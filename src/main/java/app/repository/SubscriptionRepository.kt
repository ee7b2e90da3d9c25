package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single
import model.UserSubscriptionService

/**
 * サブスクリプション関連のデータソースへのアクセスを提供するRepository
 */
interface SubscriptionRepository {

    /**
     * ユーザーのサブスクリプション情報一覧を取得し返す
     */
    fun fetchUserSubscription(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<List<String>>

    /**
     * ユーザーのサブスクリプションサービスを取得し返す
     */
    fun fetchUserSubscriptionService(
        magazineFlag: ApiServiceEntity.MagazineFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<UserSubscriptionService>
}
