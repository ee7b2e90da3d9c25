/*
 * Before returning a file's bookmarks, the code pushes locally unsynced bookmarks to the server,
 * first those of other files and then those of this file. It then resolves an identifier from the
 * file ID, fetches the server's list, replaces the local rows for the file with that list, and
 * converts it to reader markup. Every stage is chained with andThen or flatMap, so the steps run
 * strictly in order, and a failed sync or fetch ends the chain before local data is touched. A
 * second method only queries local bookmarks and highlights. Both methods run inside the
 * performance tracer under a fixed trace name.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.viewer.ReaderKit2.BookmarkManager
import com.draratro.drbd.epubreader2.IEpubMarkup
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import app.repository.BookmarkRepository
import app.repository.PerformanceTracer
import app.util.ContentIdFactory
import app.util.LogUtils

/**
 * 栞関連のユースケース
 *
 * - リポジトリ経由で栞データの取得・同期・登録を行う
 *
 * @property repository 栞リポジトリ実装
 * @property performanceMonitoring パフォーマンス監視
 * @property firebaseParam Firebase イベントパラメータ
 */
class BookmarkUseCase(
    private val repository: BookmarkRepository,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    /**
     * The tracer is the PerformanceMonitoringRepositoryImpl object itself rather than a
     * constructor argument, so every instance reports through the same one.
     */
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * 指定ファイルIDの栞を取得する
     *
     * ① 他作品の未同期栞を同期
     * ② 対象作品の未同期栞を同期
     * ③ ファイルIDから AId を取得
     * ④ サーバーの栞一覧を取得
     * ⑤ このファイルIDの栞をDBから削除
     * ⑥ サーバーの栞をローカルDBに保存
     *
     * @param fileId ファイルID
     * @param filePath EPUBファイルパス
     * @param isProtected 保護ブック可否
     * @return 栞リスト
     */
    fun getBookmark(fileId: String, filePath: String, isProtected: Boolean): Single<List<IEpubMarkup>> {
        firebaseParam.setCallMethod(TAG, "getBookmark", 37)
        // The lambda only assembles the chain, and nothing runs until the returned Single is
        // subscribed.
        return performanceMonitoring.monitorSingle("GetBookmarkUseCase#getBookmark") {
            // ① 他作品の未同期栞を同期
            repository.getUnsyncedBookmarkOfOtherTarget(fileId)
                .flatMapCompletable { list ->
                    if (list.isNotEmpty()) {
                        // The two sync calls differ only in this flag: false here, and true in
                        // step ② for the target file's bookmarks.
                        repository.setUnsyncedBookmark(list, false, firebaseParam)
                    } else {
                        // An empty list completes at once, so the chain moves to the next step
                        // without a repository call.
                        Completable.complete()
                    }
                }
                // ② 対象作品の未同期栞を同期
                .andThen(repository.getUnsyncedBookmarkOfTargetFile(fileId))
                .flatMapCompletable { list ->
                    if (list.isNotEmpty()) {
                        repository.setUnsyncedBookmark(list, true, firebaseParam)
                    } else {
                        Completable.complete()
                    }
                }
                // ③ ファイルIDから AId を取得
                .andThen(ContentIdFactory.createFileIdObservable(fileId))
                // ④ サーバーの栞一覧を取得
                .flatMap { aId ->
                    repository.getBookmark(aId.value, fileId, filePath, firebaseParam)
                }
                .flatMap { list ->
                    if (list.isNotEmpty()) {
                        // The manager is only fetched when the server returned entries, and a null
                        // manager just skips the in-memory clear.
                        val bm = BookmarkManager.getInstance()
                        // ⑤ このファイルIDの栞をDBから削除
                        val result = repository.deleteBookmarkByFileId(fileId).materialize<Unit>().blockingGet().error
                        LogUtils.logMessage("GetBookmarkUseCase end deleteBookmarkByFileId. result=$result")
                        // Only protected books also clear the reader's in-memory bookmarks, while
                        // for other books only the database rows are replaced.
                        if (bm != null && isProtected) {
                            bm.clearBookmarks()
                        }
                        // ⑥ サーバーの栞をローカルDBに保存 (登録エラーはログ出力のみ)
                        for (bookmark in list) {
                            // Each insert is awaited separately, so a failed row is logged and the
                            // rest are still stored. For example, with 3 server bookmarks and the
                            // second failing, 2 rows are saved but markup for all 3 is returned.
                            val error = repository.insertBookmarkFromServer(bookmark, isProtected).materialize<Unit>().blockingGet().error
                            if (error != null) {
                                LogUtils.logMessage("GetBookmarkUseCase#getBookmark#insertBookmarkFromServer error=$error")
                            }
                        }
                    }
                    // The server list is converted, not what was stored. An empty server list
                    // therefore yields an empty result and leaves the local rows untouched.
                    Single.just(repository.convertBookmarkToEpubMarkup(list))
                }
        }
    }

    /**
     * 指定ファイルIDの栞とハイライトを取得する
     *
     * @param fileId ファイルID
     * @return IEpubMarkup リスト
     */
    fun getBookmarkAndAnnotation(fileId: String): Single<List<IEpubMarkup>> {
        // Unlike getBookmark, this makes no sync or server call and returns the repository query
        // as is.
        return performanceMonitoring.monitorSingle("GetBookmarkUseCase#queryBookmarkAndHighlight") {
            repository.queryBookmarkAndHighlight(fileId)
        }
    }

    companion object {
        private const val TAG = "GetBookmarkUseCase"
    }
}
