package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.draratro.jp.DrmManager.DrmListener
import app.constant.DrmInitStatus
import io.reactivex.rxjava3.core.Single
import app.model.BookItem
import kotlin.Pair

/**
 * Mirrors DrmService, but the state checks and both device ids are properties here, and deviceId
 * is non-null.
 */
interface DrmController {
    fun restartDrmManager()
    fun getIsDrmActivatedResult(): Boolean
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
        async: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Int

    /**
     * getContentUpdateDate returns a String for the given mbbs code.
     */
    fun getContentUpdateDate(mbbs: String): String

    fun getLicenseList(item: BookItem): List<LicenseEntity>


    /**
     * DRM Manager初期化
     *
     * @return 結果
     */
    fun initializeDrmManager(): Boolean

    /**
     * DrmManagerの初期化状態取得
     */
    val drmInitStatus: DrmInitStatus

    val isInitialized: Boolean
    val isActivated: Boolean

    /*--- DRMユーザID取得 ---*/
    val deviceId: String

    /*--- DeviceID取得 ---*/
    fun getDrmManagerDeviceId(): String
}
