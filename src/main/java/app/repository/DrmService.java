package app.repository;

import com.draratro.jp.DrmManager.DrmListener;
import com.draratro.jp.DrmManager.LicenseInfo;
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity;
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl;

import java.util.List;

import app.constant.DrmInitStatus;
import app.model.BookItem;
import io.reactivex.rxjava3.core.Single;
import kotlin.Pair;

/**
 * The DRM library as the app uses it: device authorization, the licences of a book and the
 * writing of a downloaded book.
 *
 * Written in Java so that Kotlin callers may use the getters both as calls (getLastError(),
 * isInitialized()) and as properties (lastError, isInitialized), as the app's callers do.
 */
public interface DrmService {
    boolean getIsDrmActivatedResult();

    /**
     * Authorize and deauthorize share one shape: an mbbs code in, and a pair of Int values out
     * through Single.
     */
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
     * getLicenseList works from a BookItem and returns LicenseEntity values. getLicenseInfo works
     * from a file path and returns DrmManager LicenseInfo (null when the library can't be asked).
     */
    List<LicenseEntity> getLicenseList(BookItem item);

    LicenseInfo[] getLicenseInfo(String file_path);

    String getContentUpdateDate(String mbbs);

    /**
     * DRM Manager初期化
     *
     * @return 結果
     */
    boolean initializeDrmManager();

    DrmInitStatus getDrmInitStatus();

    boolean isInitialized();

    boolean isActivated();

    /*--- DRMユーザID取得 --- (may be null) */
    String getDeviceId();

    /*--- DeviceID取得 ---*/
    String getDrmManagerDeviceId();

    void restartDrmManager();
}
