/*
 * Replays star additions and removals that were stored locally but not yet synchronized with the
 * server. retryStar queries the unsynchronized rows and walks them in order. An Add row is posted
 * and, on a successful result, marked synchronized in the local table; a Delete row is sent as a
 * delete and, on success, removed locally. The API and database calls block one at a time on an io
 * scheduler thread. The first thrown error ends the walk and fails the Completable.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import app.model.StarAction
import app.model.SyncStatus
import app.repository.PerformanceTracer
import app.repository.StarApi
import app.repository.StarDao
import app.util.LogUtils

class RetryStarUseCase(
    private val sqlStarRepository: StarDao,
    private val apiStarRepository: StarApi,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun retryStar(): Completable {
        firebaseParam.setCallMethod("RetryStarUseCase", "retryStar", 37)
        return performanceMonitoringRepository.monitorCompletable("RetryStarUseCase#retryStar") {
            // Nothing happens until the query emits. setDisposable ties disposal of the returned
            // Completable to the query subscription. Rows are handled on an io scheduler thread,
            // where the blockingGet and blockingAwait calls below wait for each request in turn.
            Completable.create { emitter ->
                emitter.setDisposable(sqlStarRepository
                    .queryStarList(SyncStatus.Unsynchronized)
                    .observeOn(Schedulers.io())
                    .subscribe({ starEntityList: List<Entities.StarEntity>? ->
                        if (starEntityList.isNullOrEmpty()) {
                            emitter.onComplete()
                        }
                        // Rows are processed strictly in list order, and with an empty list no
                        // request is made and the Completable completes. Example: rows
                        // Add(success), Delete(failure result), Add(throws) leave the first marked
                        // synchronized, the second untouched for the next retry, and the third
                        // reported as an error.
                        for ((index, starEntity) in starEntityList!!.withIndex()) {
                            if (starEntity.operation == StarAction.Add.value) {
                                val coreResponse: CoreApiResponse = try {
                                    apiStarRepository
                                        .postStar(starEntity.collectionId, firebaseParam)
                                        .blockingGet()
                                } catch (ex: Throwable) {
                                    LogUtils.printError(ex)
                                    // With tryOnError, an error that arrives after the Completable
                                    // is disposed is dropped rather than sent to the global RxJava
                                    // error handler. Returning from the subscribe lambda skips
                                    // every later row, while rows already handled keep their new
                                    // state.
                                    emitter.tryOnError(Throwable("on Error retryStar Post", ex))
                                    return@subscribe
                                }

                                val response = coreResponse as SetCoreApiResponse
                                LogUtils.logMessage("retryStar Add [" + index + "] resultCode=" + response.resultCode)

                                // A response that is not a success is only logged. The row keeps
                                // its unsynchronized status and is picked up again by the next
                                // retryStar.
                                if (response.isSuccess) {
                                    // Set on the entity before updateStar so the stored row
                                    // carries the synchronized value.
                                    starEntity.syncStatus = SyncStatus.Synchronized.value
                                    try {
                                        sqlStarRepository
                                            .updateStar(starEntity)
                                            .blockingAwait()
                                    } catch (ex: Throwable) {
                                        LogUtils.printError(ex)
                                        emitter.tryOnError(Throwable("on Error retryStar Update", ex))
                                        return@subscribe
                                    }
                                }
                            } else if (starEntity.operation == StarAction.Delete.value) {
                                val coreResponse = try {
                                    apiStarRepository
                                        .deleteStar(starEntity.collectionId, firebaseParam)
                                        .blockingGet()
                                } catch (ex: Throwable) {
                                    LogUtils.printError(ex)
                                    emitter.tryOnError(Throwable("on Error retryStar Delete", ex))
                                    return@subscribe
                                }
                                val response = coreResponse as SetCoreApiResponse
                                LogUtils.logMessage("retryStar Remove [" + index + "] resultCode=" + response.resultCode)

                                // On success the local row is deleted outright rather than marked
                                // synchronized.
                                if (response.isSuccess) {
                                    try {
                                        sqlStarRepository
                                            .removeStar(starEntity.collectionId)
                                            .blockingAwait()
                                    } catch (ex: Throwable) {
                                        LogUtils.printError(ex)
                                        emitter.tryOnError(Throwable("on Error retryStar Remove", ex))
                                        return@subscribe
                                    }
                                }
                            } else {
                                // Rows with any other operation value are left as they are and
                                // stay unsynchronized.
                                LogUtils.logMessage("retryStarcommunicate unknown operation. index=" + index)
                            }
                        }
                        emitter.onComplete()
                    }, { ex ->
                        LogUtils.printError(ex)
                        // A failed query fails the Completable before any row is attempted, with
                        // the original error as the cause.
                        emitter.onError(Throwable("on Error retryStar Query", ex))
                    }))
            }
        }
    }

    companion object
}
