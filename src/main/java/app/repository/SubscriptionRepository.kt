package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.v_2
import model.UserSubscriptionService

/**
 * サブスクリプション関連のデータソースへのアクセスを提供するRepository
 */
interface SubscriptionRepository {

    /**
     * ユーザーのサブスクリプション情報一覧を取得し返す
     */
    fun fetchUserSubscription(firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<List<String>>

    /**
     * ユーザーのサブスクリプションサービスを取得し返す
     */
    fun fetchUserSubscriptionService(
        magazineFlag: ApiServiceEntity.MagazineFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<UserSubscriptionService>
}
