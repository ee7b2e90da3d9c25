/*
 * Adds and deletes text highlights, keeping a local repository and a server in step. addHighlight
 * inserts the row locally, uploads it unless the file is a sample, then marks the row synced.
 * deleteHighlight looks up the row and may drop a matching unsynced local entry without calling
 * the server. Otherwise it flags the row as deleted and unsynced, sends the delete, and removes
 * the row once the server reports success. Both methods record a call name on firebaseParam and
 * wrap their chain in a performance trace, and several steps block the subscribing thread on inner
 * Rx calls.
 */
package app.usecase

import app.model.BookmarkSetting
import app.model.BookmarkStatus
import app.model.Highlight
import app.model.SyncFlag
import app.model2.AnnotationId
import app.model2.FileId
import app.repository.HighlightRepository
import app.repository.PerformanceTracer
import app.util.ContentIdFactory
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Single

class HighlightSyncUseCase(
        private val repository: HighlightRepository,
        private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    /**
     * Shared tracer object; every public method wraps its work in a named trace.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun addHighlight(
            fileId: String, filePath: String, title: String, beginPos: String, endPos: String,
            createDate: Long
    ): Completable {
        firebaseParam.setCallMethod("SetHighlightUseCase", "addHighlight", 61)

        return performanceMonitor.monitorCompletable("SetHighlightUseCase#addHighlight") {
            // A StringIndexOutOfBoundsException from building the id becomes the returned
            // Completable's error instead of being thrown to the caller, so nothing is inserted.
            val aid: AId = try {
                AId(FileId(fileId))
            } catch (e: StringIndexOutOfBoundsException) {
                return@monitorCompletable Completable.error(e)
            }

            // A negative id skips both the upload and the flag update, and the chain still
            // completes normally.
            repository.insertHighlight(fileId, filePath, title, beginPos, endPos, createDate)
                    .flatMap { id ->
                        if (id >= 0) {
                            // Sample files stay local only, yet the row is still marked OK below.
                            // For example, id 5 on a sample file goes straight to updateSyncFlg(5,
                            // OK).
                            if (ContentIdFactory.isSampleFile(fileId)) {
                                // サンプルファイルの場合はサーバーアップロードはしない
                                Single.just(id)
                            } else {
                                try {
                                    // blockingGet waits for the server here, inside flatMap, so
                                    // the thread running this step is held until the response
                                    // arrives.
                                    val response = repository.setHighlight(
                                            aid.value,
                                            title,
                                            beginPos,
                                            endPos,
                                            createDate,
                                            BookmarkSetting.BookmarkOperation.Add, firebaseParam
                                    ).blockingGet()
                                    // An unsuccessful response ends the chain with an error before
                                    // updateSyncFlg, so the inserted row keeps whatever sync flag
                                    // the insert gave it.
                                    if (!response.isSuccess) {
                                        Single.error(RuntimeException(""))
                                    } else {
                                        Single.just(id)
                                    }
                                } catch (e: Exception) {
                                    LogUtils.printError(e)
                                    Single.error(e)
                                }
                            }
                        } else {
                            Single.just(id)
                        }
                    }
                    .flatMapCompletable { id ->
                        if (id >= 0) {
                            // Reached only after a successful upload or for a sample file, so OK
                            // marks rows the server already holds or never needs.
                            repository.updateSyncFlg(AnnotationId(id), SyncFlag.OK)
                        } else {
                            Completable.complete()
                        }
                    }

        }
    }


    fun deleteHighlight(fileId: String, beginPos: String, endPos: String): Completable {

        firebaseParam.setCallMethod("SetHighlightUseCase", "deleteHighlight", 104)

        return performanceMonitor.monitorCompletable("SetHighlightUseCase#deleteHighlight") {
            // Sample rows are removed directly, with no lookup and no server call.
            if (ContentIdFactory.isSampleFile(fileId)) {
                // サンプルファイルの場合はサーバーアップロードはしない
                repository.deleteHighlight(fileId, beginPos, endPos)
            } else {
                // Set by the lookup step and read by the later steps. Those steps run only after
                // the lookup completes, because each is chained with andThen.
                var highlight: Highlight? = null

                repository.getHighlightByFileIdWithPosition(fileId, beginPos, endPos)
                        .flatMapCompletable {
                            // No row at these positions ends the whole delete with an error, so
                            // highlight is never null past this point.
                            if (it.isEmpty()) {
                                return@flatMapCompletable Completable.error(RuntimeException("delete annotation NG. null"))
                            } else {
                                highlight = it.first()
                                return@flatMapCompletable Completable.complete()
                            }
                        }
                        .andThen(repository.getUnsyncedHighlightOfTargetFile(fileId))
                        .flatMapCompletable {
                            // When an unsynced local entry matches, it is deleted locally and the
                            // chain errors. That error skips the status update and the server
                            // delete, so the caller sees a failure even though the local entry is
                            // gone.
                            if (it.isNotEmpty() && deleteSyncNgHighlight(
                                            fileId,
                                            beginPos,
                                            endPos,
                                            it
                                    )) {
                                return@flatMapCompletable Completable.error(RuntimeException(""))
                            } else {
                                return@flatMapCompletable Completable.complete()
                            }
                        }
                        .andThen(CompletableSource {
                            val e = repository.updateHighlightStatusAndSyncFlg(highlight!!.annotationId, BookmarkStatus.DELETE, SyncFlag.NG).errorOrNull()
                            if (e == null) {
                                it.onComplete()
                            } else {
                                it.onError(e)
                            }
                        })
                        .andThen(ContentIdFactory.createFileIdObservable(fileId))
                        .flatMapCompletable {
                            // A null highlight or an unsuccessful response completes without error
                            // and leaves the row marked DELETE and NG.
                            highlight?.let { target ->
                                val response = repository.setHighlight(
                                        it.value,
                                        target,
                                        BookmarkSetting.BookmarkOperation.Delete, firebaseParam
                                ).blockingGet()
                                // The local row is removed only after the server confirms. That
                                // removal is part of the chain.
                                if (response.isSuccess) {
                                    return@flatMapCompletable repository.deleteHighlight(target.annotationId)
                                }
                            }
                            Completable.complete()
                        }
            }
        }
    }

    /**
     * Re-reads the row at the given positions and compares it with each unsynced entry. The first
     * entry with the same status and start position, a matching or blank title on either side, and
     * not synced is deleted locally, and the method returns true. For example, a row titled ""
     * matches an entry titled "Note" when status and start agree.
     */
    private fun deleteSyncNgHighlight(fileId: String, beginPos: String, endPos: String, list: List<Highlight>): Boolean {

        // Returns false when no row exists at these positions, so the caller goes on to the server
        // delete.
        val annotation = repository.getHighlightByFileIdWithPosition(fileId, beginPos, endPos).blockingGet().firstOrNull() ?: return false

        // Both deletes below are keyed by fileId and beginPos only.

        list.forEach {
            if (annotation.status == it.status
                    && annotation.startPosition == it.startPosition
                    && (annotation.title.isBlank()
                            || it.title.isBlank()
                            || annotation.title == it.title)
                    && !it.isSynced) {
                LogUtils.logMessage("delete annotation sync NG highlight. don't sync server. status: ${it.status}")

                // An ADD entry is removed by its ADD status. Any other status is removed by its NG
                // sync flag. Both deletes are keyed by fileId and beginPos only.
                if(it.status == BookmarkStatus.ADD){
                    val error = repository.deleteHighlightWithStatus(fileId, beginPos, BookmarkStatus.ADD).errorOrNull()
                    if(error is Exception){
                        LogUtils.printError(error)
                    }
                }else{
                    val error = repository.deleteHighlight(fileId, beginPos, SyncFlag.NG).errorOrNull()
                    if(error is Exception){
                        LogUtils.printError(error)
                    }
                }
                // Returns true even when the delete failed; the failure is only logged.
                return true
            }
        }
        return false
    }


    private fun hasPendingAdd(list: List<Highlight>): Boolean {
        list.forEach {
            if (it.status == BookmarkStatus.ADD && !it.isSynced) {
                return true
            }
        }
        return false
    }

    companion object

    /** Waits for the Completable and gives its error, or null when it completed. */
    private fun Completable.errorOrNull(): Throwable? = try {
        // blockingAwait holds the calling thread, and any Throwable, Errors included, is returned
        // rather than thrown.
        blockingAwait()
        null
    } catch (e: Throwable) {
        e
    }
}
