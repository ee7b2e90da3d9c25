package app.repository

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single

/**
 * ポイント関連のデータソースへのアクセスを提供するRepository
 */
interface PointRepository {

    /**
     * ポイント情報を取得する
     */
    fun fetchPoint(
        auOneToken: String,
        invalidPeriod: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Int>
}
