package app.repository;

import com.draratro.jp.DrmManager.DrmListener;
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity;
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl;

import java.util.List;

import app.constant.DrmInitStatus;
import app.model.BookItem;
import io.reactivex.rxjava3.core.Single;
import kotlin.Pair;

/**
 * What the use cases ask of the DRM library (DrmRepositoryImpl, over a DrmService).
 *
 * Written in Java so that Kotlin callers may use the getters both as calls (isActivated(),
 * getDeviceId()) and as properties (isActivated, deviceId), as the app's callers do.
 */
public interface DrmController {
    void restartDrmManager();

    boolean getIsDrmActivatedResult();

    Single<Pair<Integer, Integer>> getDrmAuthorizeResult(String mbbs, FirebaseEventParameterRepositoryImpl firebaseParam);

    Single<Pair<Integer, Integer>> getDrmDeAuthorizeResult(String mbbs, FirebaseEventParameterRepositoryImpl firebaseParam);

    String getLastError();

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
    int download(String mbbs, String content_path, long limitSize, String userData, String file_name,
                 DrmListener listener, boolean async, FirebaseEventParameterRepositoryImpl firebaseParam);

    /**
     * getContentUpdateDate returns a String for the given mbbs code.
     */
    String getContentUpdateDate(String mbbs);

    List<LicenseEntity> getLicenseList(BookItem item);

    /**
     * DRM Manager初期化
     *
     * @return 結果
     */
    boolean initializeDrmManager();

    /**
     * DrmManagerの初期化状態取得
     */
    DrmInitStatus getDrmInitStatus();

    boolean isInitialized();

    boolean isActivated();

    /*--- DRMユーザID取得 --- (may be null) */
    String getDeviceId();

    /*--- DeviceID取得 ---*/
    String getDrmManagerDeviceId();
}
