package app.repository

import com.lanretix.android.lismobookstore.domain.entity.AppVersionControl
import io.reactivex.rxjava3.core.Single

/**
 * RemoteConfig のインターフェース
 * Repositoryを通してimpementationにアクセスする
 */
interface RemoteConfigProvider {
    /**
     * FirebaseRemoteConfigからデータを取得する
     */
    fun fetchRemoteConfig(): Single<Triple<Boolean, AppVersionControl?, String>>
}
