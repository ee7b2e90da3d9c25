package app.repository

import app.model.BookmarkItem
import app.model.BookmarkSetting
import app.model.BookmarkStatus
import app.model.SyncFlag
import app.model2.AnnotationId
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.draratro.drbd.epubreader2.IEpubMarkup
import jb.b_2
import jb.v_2

/**
 * The two setHighlight overloads take either a whole BookmarkItem or raw begin and end positions
 * with a create date. Positions are Strings throughout. The deleteHighlight overloads share fileId
 * and beginPos and differ only in the third argument, SyncFlag or endPos, so its type picks which
 * one runs. Unsynced highlights are split by fileId into the target file and all other files. The
 * offset of getHighlight defaults to null, and its result pairs the list with an Int.
 * convertHighlightToEpubMarkup returns its list directly rather than through v_2.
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
    ): v_2<kotlin.Pair<List<BookmarkItem>, Int>>

    /**
     * 未同期ハイライト一覧の取得(対象ファイル)
     */
    fun getUnsyncedHighlightOfTargetFile(
        fileId: String
    ): v_2<List<BookmarkItem>>

    /**
     * 未同期ハイライト一覧の取得(対象ファイル以外)
     */
    fun getUnsyncedHighlightOfOtherTarget(
        fileId: String
    ): v_2<List<BookmarkItem>>

    /**
     * ハイライトの登録
     */
    fun setHighlight(
        aid: String,
        highlight: BookmarkItem,
        operation: BookmarkSetting.BookmarkOperation,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): v_2<SetCoreApiResponse>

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
    ): v_2<SetCoreApiResponse>

    /**
     * 未同期ハイライトの登録
     */
    fun setUnsyncedHighlight(
        unsyncedList: List<BookmarkItem>,
        isCurrentFile: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): b_2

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
    ): v_2<Long>

    /**
     * ハイライトの更新
     */
    fun updateHighlightStatusAndSyncFlg(
        id: AnnotationId,
        status: BookmarkStatus,
        syncFlg: SyncFlag
    ): b_2

    /**
     * 同期フラグの更新
     */
    fun updateSyncFlg(
        id: AnnotationId,
        syncFlg: SyncFlag
    ): b_2

    /**
     * ハイライトの削除
     */
    fun deleteHighlight(id: AnnotationId): b_2

    /**
     * ハイライトの削除(引数にSyncflg指定)
     */
    fun deleteHighlight(
        fileId: String,
        beginPos: String,
        syncFlg: SyncFlag
    ): b_2

    /**
     * ハイライトの削除(引数にSyncflg指定なし)
     */
    fun deleteHighlight(
        fileId: String,
        beginPos: String,
        endPos: String
    ): b_2

    /**
     * ハイライトの削除(引数にステータス指定)
     */
    fun deleteHighlightWithStatus(
        fileId: String,
        beginPos: String,
        status: BookmarkStatus
    ): b_2

    /**
     * ハイライトの削除(ファイルIDに対応したもの全て)
     */
    fun deleteHighlightByFileId(
        fileId: String
    ): b_2

    /**
     * ハイライトサーバーinsert
     */
    fun insertHighlightFromServer(
        highlight: BookmarkItem
    ): b_2


    /**
     * Highlight to ePubmarkup
     */
    fun convertHighlightToEpubMarkup (
        highlightList: List<BookmarkItem>
    ): List<IEpubMarkup>


    /**
     * アノテーション取得(beginPos, endPos 指定用)
     */
    fun getHighlightByFileIdWithPosition(
        fileId: String,
        beginPos: String,
        endPos: String
    ): v_2<List<BookmarkItem>>
}
