/*
 * Declares bookmark access for the reader. A bookmark is identified either by an AnnotationId or
 * by a file ID plus begin position, and carries a BookmarkStatus and a SyncFlag. Registration and
 * deletion through setBookmark return a SetCoreApiResponse from the core API. The insert, update
 * and delete methods take the AnnotationId, the file ID and position, or the file ID alone, and
 * set or filter by status and sync flag. The unsynced queries split pending operations by whether
 * they belong to the given file. setUnsyncedBookmark takes such a list.
 */
package app.repository

import app.model.Bookmark
import app.model.BookmarkStatus
import app.model.BookmarkSetting
import app.model.SyncFlag
import app.model2.AnnotationId
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.draratro.drbd.epubreader2.IEpubMarkup
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * Every method except convertBookmarkToEpubMarkup returns a Single or Completable, so callers must
 * subscribe to get a result or completion. convertBookmarkToEpubMarkup returns its list directly.
 */
interface BookmarkRepository {
    /**
     * ブックマークを取得する
     *
     */
    fun getBookmark(
        aid: String,
        fileId: String,
        filePath: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<Bookmark>>

    /**
     * 同一しおり位置で未通信サーバデータを、ローカルデータで上書き
     *
     * @param isCurrentFile trueの場合そのファイルのしおりのみsyncFlgを変更する
     */
    fun setUnsyncedBookmark(
        unsyncedList: List<Bookmark>,
        isCurrentFile: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable

    /**
     * しおりの登録／削除
     */
    fun setBookmark(
        aid: String,
        title: String,
        beginPos: String,
        createDate: Long,
        operation: BookmarkSetting.BookmarkOperation,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * Overload of the field-by-field setBookmark above. It takes a whole Bookmark in place of
     * title, beginPos and createDate, keeps the same aid and operation, and reports through the
     * same SetCoreApiResponse.
     */
    fun setBookmark(
        aid: String,
        bookmark: Bookmark,
        operation: BookmarkSetting.BookmarkOperation,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /** ファイルIDとbeginPosのしおり情報を取得 */
    fun getBookmarkByFileIdWithPosition(
        fileId: String,
        beginPos: String
    ): Single<List<Bookmark>>

    /** 未通信しおり操作を取得 */
    fun getUnsyncedBookmarkOfOtherTarget(fileId: String): Single<List<Bookmark>>

    /** 対象ファイルの未通信しおり操作を取得 */
    fun getUnsyncedBookmarkOfTargetFile(fileId: String): Single<List<Bookmark>>

    /** しおり新規登録 */
    fun insertBookmark(
        fileId: String,
        filePath: String,
        title: String,
        beginPos: String,
        createDate: Long
    ): Single<Long>

    /** しおりの登録ステータスと同期フラグを更新する */
    fun updateBookmarkStatusAndSyncFlg(
        id: AnnotationId,
        status: BookmarkStatus,
        syncFlg: SyncFlag
    ): Completable

    /** しおりを論理削除 */
    fun deleteBookmarkWithStatus(fileId: String, beginPos: String, status: BookmarkStatus): Completable

    /** しおり物理削除 */
    fun deleteBookmark(id: AnnotationId): Completable

    /** しおり物理削除 */
    fun deleteBookmark(fileId: String, beginPos: String): Completable

    /** しおり物理削除 */
    fun deleteBookmark(fileId: String, beginPos: String, syncFlg: SyncFlag): Completable

    /** しおりの同期フラグを更新する */
    fun updateSyncFlg(id: AnnotationId, syncFlg: SyncFlag): Completable

    /** しおり物理削除(ファイルIDを指定) */
    fun deleteBookmarkByFileId(fileId: String): Completable

    /** サーバから取得したしおりを新規登録、または更新 */
    fun insertBookmarkFromServer(bookmark: Bookmark, simpleFixedViewerMode: Boolean): Completable

    /**
     * ハイライト・しおりのマークアップリスト取得
     * @param fileId 対象ファイル
     * @return しおりとハイライトのマークアップリスト
     */
    fun queryBookmarkAndHighlight(
        fileId: String
    ): Single<List<IEpubMarkup>>

    /**
     * Bookmark mainモデルをjniモデルに変換する用のラッパー
     */
    fun convertBookmarkToEpubMarkup(bookmarkList: List<Bookmark>): List<IEpubMarkup>
}
