package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.draratro.jp.DrmManager.DrmListener
import com.draratro.jp.DrmManager.LicenseInfo
import app.constant.DrmInitStatus
import io.reactivex.rxjava3.core.Single
import app.model.BookItem
import kotlin.Pair

interface DrmService {
    fun getIsDrmActivatedResult(): Boolean
    /**
     * Authorize and deauthorize share one shape: an mbbs code in, and a pair of Int values out
     * through Single.
     */
    fun getDrmAuthorizeResult(
        mbbs: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<@JvmSuppressWildcards Pair<Int, Int>>

    fun getDrmDeAuthorizeResult(
        mbbs: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<@JvmSuppressWildcards Pair<Int, Int>>

    val lastError: String

    /* ContentManage API */
    /**
     * コンテンツ書き込み処理
     *
     * @param mbbs                MBBSコード
     * @param content_path        ファイルパス
     * @param limitSize           容量制限値
     * @param userData            ユーザデータ
     * @param file_name           ファイル名
     * @param listener            コンテンツ書き込み結果MW通知インターフェース
     * @param async               同期処理,非同期処理
     * @return コンテンツ書き込み結果
     */
    fun download(
        mbbs: String,
        content_path: String,
        limitSize: Long,
        userData: String?,
        file_name: String,
        listener: DrmListener?,
        async: Boolean, firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Int

    /**
     * getLicenseList works from a BookItem and returns LicenseEntity values. getLicenseInfo works
     * from a file path and returns DrmManager LicenseInfo.
     */
    fun getLicenseList(item: BookItem): List<LicenseEntity>

    fun getLicenseInfo(file_path: String): Array<LicenseInfo>

    fun getContentUpdateDate(mbbs: String): String

    /**
     * DRM Manager初期化
     *
     * @return 結果
     */
    fun initializeDrmManager(): Boolean

    /**
     * Here isInitialized and isActivated are functions and getDeviceId may return null.
     * DrmController exposes these as properties, with a non-null deviceId.
     */
    val drmInitStatus: DrmInitStatus
    fun isInitialized(): Boolean
    fun isActivated(): Boolean

    /*--- DRMユーザID取得 ---*/
    fun getDeviceId(): String?

    /*--- DeviceID取得 ---*/
    fun getDrmManagerDeviceId(): String

    fun restartDrmManager()
}
