/*
 * Saves a star for a collection locally and then posts it to the server. `addStar` wraps an
 * `AddStarCompletion` in a performance trace. The completion's Completable first inserts a
 * `StarEntity` marked Unsynchronized with the Add action. Only after that insert succeeds does it
 * post the star through the API. A successful response sets the same entity to Synchronized and
 * updates the row; an unsuccessful one completes and leaves the row Unsynchronized. Each failure
 * is logged and passed to the emitter.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.model.StarAction
import app.model.SyncStatus
import app.repository.PerformanceTracer
import app.repository.StarApi
import app.repository.StarDao
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

class AddStarUseCase(
    private val sqlStarRepository: StarDao,
    private val apiStarRepository: StarApi,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    
    companion object {
    }

    /**
     * The returned Completable completes after the local insert, the post and, on a successful
     * response, the status update.
     */
    fun addStar(collectionId: String): Completable {
        firebaseParam.setCallMethod("AddStarUseCase", "addStar", 38)
        return performanceMonitor.monitorCompletable("AddStarUseCase#addStar") {
            AddStarCompletion(collectionId, this).invoke()
        }
    }

    /**
     * Inner steps run as nested subscriptions inside `Completable.create`, so the caller's
     * Completable ends only when one of the handlers calls the shared emitter.
     */
    private class AddStarCompletion(private val collectionId: String, private val addStarUseCase: AddStarUseCase) : () -> Completable {
        override fun invoke(): Completable {
            // This one entity object is inserted here and later mutated and passed to
            // `updateStar`, so the update writes the same row with only its sync status changed.
            val star = Entities.StarEntity(collectionId, SyncStatus.Unsynchronized.value, StarAction.Add.value)
            // `insertStar` is chained after an empty Completable on the io scheduler, so the
            // insert runs on io, and so does the callback that starts `postStar`.
            return Completable.create { emitter ->
                Completable.complete()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .andThen(addStarUseCase.sqlStarRepository.insertStar(star))
                    .subscribe(
                        { postStar(collectionId, star, emitter) },
                        InsertStarErrorHandler(emitter)
                    )
            }
        }

        /**
         * Runs only after a successful insert, so a failed insert never reaches the server.
         */
        private fun postStar(collectionId: String, star: Entities.StarEntity, emitter: CompletableEmitter) {
            addStarUseCase.apiStarRepository.postStar(collectionId, addStarUseCase.firebaseParam)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    PostStarResponseHandler(star, addStarUseCase, emitter),
                    PostStarErrorHandler(emitter)
                )
        }

        private class PostStarResponseHandler(
            private val entity: Entities.StarEntity,
            private val addStarUseCase: AddStarUseCase,
            private val emitter: CompletableEmitter
        ) : (SetCoreApiResponse) -> Unit {
            companion object {
                private fun UpdateStarOnComplete(emitter: CompletableEmitter) {
                    emitter.onComplete()
                }
            }

            /**
             * A response that is not a success still completes the emitter, so callers see success
             * even though the row stays Unsynchronized and keeps the Add action.
             */
            override fun invoke(response: SetCoreApiResponse) {
                LogUtils.logMessage("addStar resultCode=" + response.resultCode)
                if (response.isSuccess) {
                    entity.syncStatus = SyncStatus.Synchronized.value
                    addStarUseCase.sqlStarRepository.updateStar(entity)
                        .subscribe(
                            { UpdateStarOnComplete(emitter) },
                            UpdateStarErrorHandler(emitter)
                        )
                } else {
                    emitter.onComplete()
                }
            }

            /**
             * `tryOnError` is used in every handler: if the downstream has already been disposed,
             * the error is dropped instead of being sent to the global error handler.
             */
            private class UpdateStarErrorHandler(private val emitter: CompletableEmitter) : (Throwable) -> Unit {
                override fun invoke(error: Throwable) {
                    LogUtils.printError(error)
                    emitter.tryOnError(error)
                }
            }
        }

        private class PostStarErrorHandler(private val emitter: CompletableEmitter) : (Throwable) -> Unit {
            override fun invoke(error: Throwable) {
                LogUtils.printError(error)
                emitter.tryOnError(error)
            }
        }

        private class InsertStarErrorHandler(private val emitter: CompletableEmitter) : (Throwable) -> Unit {
            override fun invoke(error: Throwable) {
                LogUtils.printError(error)
                emitter.tryOnError(error)
            }
        }
    }
}
