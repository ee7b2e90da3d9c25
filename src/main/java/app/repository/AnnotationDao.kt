package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The aid query nests nullability, so both the wrapper and the entity inside may be null.
 */
interface AnnotationDao {
    /**
     * aidよりアノテーション情報を取得する
     * @param aid aid
     * @return アノテーション情報
     */
    fun queryAnnotationByAid(aid: String?): Single<Entities.AnnotationEntity>?

    /**
     * アノテーション管理情報を全削除.
     */
    fun deleteAnnotation(): Completable?

    /**
     * アノテーションのファイル名／パスを更新.
     *
     * @param fileId ファイルID
     * @param filePath ファイルパス
     */
    fun updateAnnotationFilePath(fileId: String, filePath: String): Completable?
}
