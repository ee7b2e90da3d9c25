package app.repository

import com.lanretix.android.lismobookstore.domain.entity.AppVersionControl
import jb.v_2

/**
 * RemoteConfig のインターフェース
 * Repositoryを通してimpementationにアクセスする
 */
interface RemoteConfigProvider {
    /**
     * FirebaseRemoteConfigからデータを取得する
     */
    fun fetchRemoteConfig(): v_2<Triple<Boolean, AppVersionControl, String>>
}
