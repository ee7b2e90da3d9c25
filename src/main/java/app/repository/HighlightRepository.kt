package app.repository

import app.model.Highlight
import app.model.BookmarkSetting
import app.model.BookmarkStatus
import app.model.SyncFlag
import app.model2.AnnotationId
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.draratro.drbd.epubreader2.IEpubMarkup
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The two setHighlight overloads take either a whole Highlight or raw begin and end positions
 * with a create date. Positions are Strings throughout. The deleteHighlight overloads share fileId
 * and beginPos and differ only in the third argument, SyncFlag or endPos, so its type picks which
 * one runs. Unsynced highlights are split by fileId into the target file and all other files. The
 * offset of getHighlight defaults to null, and its result pairs the list with an Int.
 * convertHighlightToEpubMarkup returns its list directly rather than through Single.
 */
interface HighlightRepository {

    /**
     * ハイライト一覧の取得
     */
    fun getHighlight(
        aid: String,
        fileId: String,
        filePath: String,
        offset: Int? = null,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<kotlin.Pair<List<Highlight>, Int>>

    /**
     * 未同期ハイライト一覧の取得(対象ファイル)
     */
    fun getUnsyncedHighlightOfTargetFile(
        fileId: String
    ): Single<List<Highlight>>

    /**
     * 未同期ハイライト一覧の取得(対象ファイル以外)
     */
    fun getUnsyncedHighlightOfOtherTarget(
        fileId: String
    ): Single<List<Highlight>>

    /**
     * ハイライトの登録
     */
    fun setHighlight(
        aid: String,
        highlight: Highlight,
        operation: BookmarkSetting.BookmarkOperation,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * ハイライトの登録(位置指定)
     */
    fun setHighlight(
        aid: String,
        title: String,
        beginPos: String,
        endPos: String,
        createDate: Long,
        operation: BookmarkSetting.BookmarkOperation,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse>

    /**
     * 未同期ハイライトの登録
     */
    fun setUnsyncedHighlight(
        unsyncedList: List<Highlight>,
        isCurrentFile: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable

    /**
     * ハイライトの挿入
     */
    fun insertHighlight(
        fileId: String,
        filePath: String,
        title: String,
        beginPos: String,
        endPos: String,
        createDate: Long
    ): Single<Long>

    /**
     * ハイライトの更新
     */
    fun updateHighlightStatusAndSyncFlg(
        id: AnnotationId,
        status: BookmarkStatus,
        syncFlg: SyncFlag
    ): Completable

    /**
     * 同期フラグの更新
     */
    fun updateSyncFlg(
        id: AnnotationId,
        syncFlg: SyncFlag
    ): Completable

    /**
     * ハイライトの削除
     */
    fun deleteHighlight(id: AnnotationId): Completable

    /**
     * ハイライトの削除(引数にSyncflg指定)
     */
    fun deleteHighlight(
        fileId: String,
        beginPos: String,
        syncFlg: SyncFlag
    ): Completable

    /**
     * ハイライトの削除(引数にSyncflg指定なし)
     */
    fun deleteHighlight(
        fileId: String,
        beginPos: String,
        endPos: String
    ): Completable

    /**
     * ハイライトの削除(引数にステータス指定)
     */
    fun deleteHighlightWithStatus(
        fileId: String,
        beginPos: String,
        status: BookmarkStatus
    ): Completable

    /**
     * ハイライトの削除(ファイルIDに対応したもの全て)
     */
    fun deleteHighlightByFileId(
        fileId: String
    ): Completable

    /**
     * ハイライトサーバーinsert
     */
    fun insertHighlightFromServer(
        highlight: Highlight
    ): Completable


    /**
     * Highlight to ePubmarkup
     */
    fun convertHighlightToEpubMarkup (
        highlightList: List<Highlight>
    ): List<IEpubMarkup>


    /**
     * アノテーション取得(beginPos, endPos 指定用)
     */
    fun getHighlightByFileIdWithPosition(
        fileId: String,
        beginPos: String,
        endPos: String
    ): Single<List<Highlight>>
}
