package app.repository

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.v_2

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
    ): v_2<Int>
}
