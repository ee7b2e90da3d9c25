/*
 * Declares server queries about obtaining contents, each taking a
 * FirebaseEventParameterRepositoryImpl with its arguments. One returns the actual obtain count for
 * a list of AIDs, one a download verdict for a single AID, and one the subset of a list of AID
 * strings to exclude.
 */
package app.repository

import app.usecase.CanDownloadItemUseCase
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single

interface ContentsObtainRepository {
    /**
     * コンテンツの実際の取得件数を取得する
     *
     * @param aidList AIDのリスト
     * @param firebaseParam Firebaseパラメーター格納用インスタンス
     *
     * @return コンテンツの実際の取得件数
     */
    fun fetchContentsObtainActual(aidList: List<AId>, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetContentsObtainActualResponse>

    /**
     * Single-AID overload that returns a CanDownloadItemUseCase.CanDownloadResult rather than the
     * raw response type.
     */
    fun fetchContentsObtainActual(aid: AId, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<CanDownloadItemUseCase.CanDownloadResult>

    /**
     * 除外対象のコンテンツを取得する
     *
     * @param aidList AIDのリスト
     * @param firebaseParam Firebaseパラメーター格納用インスタンス
     *
     * @return 除外対象のAIDリスト
     */
    fun fetchExcludeContent(aidList: List<String>, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<List<String>>
}
