/*
 * Adds and deletes bookmarks by chaining local repository writes with server sync calls in RxJava.
 * An add inserts a local row first, sends an Add to the server only for non-sample files, then
 * marks the row synced when the insert produced an id of zero or more. A delete of a non-sample
 * file finds the row, checks it against unsynced rows, marks it DELETE with SyncFlag.NG, sends a
 * Delete, and removes the row only if the server succeeds. Several steps block with blockingGet or
 * blockingAwait inside operators, so they run on the subscribing thread.
 */
package app.usecase

import app.model.Bookmark
import app.model.BookmarkSetting
import app.model.BookmarkStatus
import app.model.SyncFlag
import app.model2.AnnotationId
import app.model2.FileId
import app.repository.BookmarkRepository
import app.repository.PerformanceTracer
import app.util.ContentIdFactory
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class SetBookmarkUseCase(
    private val repository: BookmarkRepository,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * Assigned from a shared object rather than passed in through the constructor, so every
     * instance reports to the same tracer.
     */
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    companion object {
        private const val TAG = "SetBookmarkUseCase"
    }
    fun addBookmark(
        fileId: String,
        filePath: String,
        title: String,
        beginPos: String,
        createDate: Long
    ): Completable {
        // Runs when the Completable is built, not when it is subscribed, so the call is recorded
        // even if the result is never subscribed.
        firebaseParam.setCallMethod(TAG, "addBookmark", 61)
        return performanceMonitoring.monitorCompletable("$TAG#addBookmark"){
            // A malformed fileId that makes AId construction throw StringIndexOutOfBoundsException
            // returns an error before any local insert, so nothing is written; other exceptions
            // escape the lambda.
            val aid = try {
                AId(FileId(fileId))
            } catch (e: StringIndexOutOfBoundsException) {
                return@monitorCompletable Completable.error(e)
            }
            repository.insertBookmark(fileId, filePath, title, beginPos, createDate)
                .flatMap { potentialResult ->
                    when {
                        // skip if -1 -> result "not insert to local" or skip sample file
                        potentialResult >= 0 && !ContentIdFactory.isSampleFile(fileId) -> {
                            try {
                                // Blocks inside flatMap until the server answers.
                                val serverResult = repository.setBookmark(
                                    aid.value,
                                    title,
                                    beginPos,
                                    createDate,
                                    BookmarkSetting.BookmarkOperation.Add,
                                    firebaseParam
                                ).blockingGet()
                                // An unsuccessful response becomes an error, so the following
                                // flatMapCompletable never runs and the row is not marked
                                // SyncFlag.OK.
                                if (!serverResult.isSuccess) {
                                    return@flatMap Single.error(
                                        ServerApiException(
                                            serverResult,
                                            36864
                                        )
                                    )
                                }
                            } catch (e: Exception) {
                                LogUtils.printError(e)
                                // Any exception, including one from the server call, is
                                // logged and passed on, so the row keeps its flag.
                                return@flatMap Single.error(e)
                            }
                            // For example, insert returns 5 and the server succeeds, so
                            // updateSyncFlg(AnnotationId(5), SyncFlag.OK) runs next.
                            Single.just(potentialResult)
                        }

                        else -> Single.just(potentialResult)
                    }

                }
                .flatMapCompletable { insertResult ->
                    // skip update if result is -1 -> no insert to local db.
                    if (insertResult >= 0) {
                        repository.updateSyncFlg(
                            AnnotationId(insertResult),
                            SyncFlag.OK
                        )
                    } else {
                        Completable.complete()
                    }
                }
        }


    }

    fun deleteBookmark(fileId: String, beginPos: String): Completable {
        firebaseParam.setCallMethod(TAG, "deleteBookmark", 102)
        return performanceMonitoring.monitorCompletable("$TAG#deleteBookmark"){
            // Sample files are deleted locally by position and never reach the server.
            if (ContentIdFactory.isSampleFile(fileId)) {
                //ローカルのIdで削除
                repository.deleteBookmark(fileId, beginPos)
            }else {
                // Set by the first step and read by later steps, which works only because the
                // steps run in order on one subscription.
                var bookmark: Bookmark? = null
                //現在のブックマークをチェック
                repository.getBookmarkByFileIdWithPosition(fileId, beginPos)
                    .flatMapCompletable { bookmarks ->
                        if (bookmarks.isEmpty()) {
                            // No row at this position ends the whole chain with an error before
                            // any status change.
                            return@flatMapCompletable Completable.error(RuntimeException("delete annotation NG. null"))
                        } else {
                            bookmark = bookmarks.first()
                        }
                        Completable.complete()
                    }
                    .andThen(
                        repository.getUnsyncedBookmarkOfTargetFile(fileId)
                    )
                    .flatMapCompletable {
                        // When a matching unsynced row was just removed locally, the error stops
                        // the chain, so the DELETE marking and server call are skipped and the
                        // caller sees a failure.
                        if (it.isNotEmpty() && removeSyncNgBookmark(fileId, beginPos, it)) {
                            return@flatMapCompletable Completable.error(RuntimeException(""))
                        }
                        Completable.complete()
                    }
                    .andThen(
                        Completable.create {
                            // Completable.create delays this update until subscription, after
                            // bookmark has been assigned by the first step.
                            val updateResult =
                                repository.updateBookmarkStatusAndSyncFlg(
                                    bookmark!!.annotationId,
                                    BookmarkStatus.DELETE,
                                    SyncFlag.NG
                                ).blockingGetError()

                            if (updateResult == null) {
                                it.onComplete()
                            } else {
                                it.onError(updateResult)
                            }
                        }
                    )
                    .andThen(ContentIdFactory.createFileIdObservable(fileId))
                    .flatMapCompletable { aid ->
                        bookmark?.let {
                            // A failed server Delete leaves the row marked DELETE with SyncFlag.NG
                            // and still completes without error.
                            val result = repository.setBookmark(
                                aid.value,
                                it,
                                BookmarkSetting.BookmarkOperation.Delete,
                                firebaseParam
                            ).blockingGet()

                            if (result.isSuccess) {
                                repository.deleteBookmark(it.annotationId).blockingAwait()
                            }
                        }

                        Completable.complete()
                    }
            }
        }

    }

    /**
     * Looks up the row at beginPos and compares it with each unsynced entry; the first entry with
     * the same status and start position, an unsynced flag, and equal titles (or either title
     * blank) triggers a local delete. For example, a target titled "" matches an entry titled
     * "Ch1". Returns true once a match is found, false when the lookup is empty or nothing
     * matches.
     */
    fun removeSyncNgBookmark(
        fileId: String,
        beginPos: String,
        unSyncBookmarkList: List<Bookmark>
    ): Boolean {
        val bookmark = repository.getBookmarkByFileIdWithPosition(fileId, beginPos).blockingGet()
        var isDeleteAsyncNgBookmark = false
        bookmark.firstOrNull()?.let { target ->
            val isUnSyncAdd = hasUnsyncedAdd(unSyncBookmarkList)
            for (data in unSyncBookmarkList) {
                val equalStatus = target.status == data.status
                val equalBookmarkBegin = target.startPosition == data.startPosition
                val equalTitle = target.title.isBlank() || data.title.isBlank() || (target.title == data.title)
                if (equalStatus && equalBookmarkBegin && equalTitle && !data.isSynced) {
                    LogUtils.logMessage("delete annotation sync NG bookmark. don't sync server. status: ${data.status}")
                    // The delete method is chosen from the whole list through hasUnsyncedAdd, not
                    // from the matching entry's own status.
                    if (isUnSyncAdd) {
                        repository.deleteBookmarkWithStatus(fileId, beginPos, BookmarkStatus.ADD)
                            .blockingGetError()?.let {
                                if (it is Exception) {
                                    LogUtils.printError(it)
                                }
                            }
                    } else {
                        repository.deleteBookmark(fileId, beginPos, SyncFlag.NG)
                            .blockingGetError()?.let {
                                if (it is Exception) {
                                    LogUtils.printError(it)
                                }
                            }
                    }
                    // Set even if the delete failed, because its errors are only logged.
                    isDeleteAsyncNgBookmark = true
                    break
                }
            }

        }


        return isDeleteAsyncNgBookmark
    }

    /**
     * True as soon as any entry has ADD status and is unsynced; an empty list gives false.
     */
    fun hasUnsyncedAdd(unSyncBookmarkList: List<Bookmark>): Boolean {
        var result = false
        for (data in unSyncBookmarkList) {
            if (data.status == BookmarkStatus.ADD && !data.isSynced) {
                result = true
                break
            }
        }
        return result
    }

    /** Waits for the Completable and gives its error, or null when it completed. */
    private fun Completable.blockingGetError(): Throwable? = try {
        blockingAwait()
        null
    } catch (e: Throwable) {
        // Any Throwable, Errors included, is returned instead of thrown; callers here log it only
        // when it is an Exception.
        e
    }
}
