/*
 * Deletes wishlist entries from the local database and, for most paths, pushes the reduced
 * favorites map to the server. Each public method logs through the firebase parameter repository
 * where it calls setCallMethod, then wraps a private callable class in a named performance trace.
 * The shared path has several steps. A local row flagged Unsynchronized/Add is deleted outright.
 * Any other row is re-flagged Unsynchronized/Delete, the server favorites are fetched, the aid is
 * dropped, and the remaining map is posted. The local row is removed only when the post reports
 * success. deleteWishlistToDb returns once the local flag is written and syncs in a detached
 * background subscription, while deleteAllWishlist clears only the local table.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.model.SyncOperation
import app.model.SyncStatus
import app.repository.WishlistRepository
import app.repository.PerformanceTracer
import app.repository.UserAttributeSource
import app.repository.WishlistDao
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Collaborators come in through the constructor except the tracer, which is fixed. Nested callable
 * classes reach the repositories through the use case reference they are given.
 */
class DeleteWishlistUseCase(
    apiWishlistRepository: WishlistRepository,
    sqlWishlistRepository: WishlistDao,
    userAttributeRepository: UserAttributeSource,
    firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    private val apiWishlistRepository: WishlistRepository
    private var sqlWishlistRepository: WishlistDao
    private val userAttributeRepository: UserAttributeSource
    private val firebaseEventParameterRepository: FirebaseEventParameterRepositoryImpl
    /**
     * Not injectable: init always assigns the PerformanceMonitoringRepositoryImpl object, so every
     * trace goes through that single instance.
     */
    private val performanceMonitoringRepository: PerformanceTracer

    init {
        this.apiWishlistRepository = apiWishlistRepository
        this.sqlWishlistRepository = sqlWishlistRepository
        this.userAttributeRepository = userAttributeRepository
        this.firebaseEventParameterRepository = firebaseParam
        this.performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
    }

    /**
     * Deletes one aid with the full server round trip. setCallMethod runs as soon as this method
     * is called, before the returned Completable is subscribed.
     */
    fun deleteWishlist(aid: String): Completable {
        firebaseEventParameterRepository.setCallMethod(
            "DeleteWishlistUseCase",
            "deleteWishlist",
            42
        )
        return performanceMonitoringRepository.monitorCompletable(
            traceName = "DeleteWishlistUseCase#deleteWishlist"
        ) {
            DeleteWishlistSource(this, aid).invoke()
        }
    }

    /**
     * Batch variant with no per-aid existence check: every aid in the list goes through the local
     * re-flag and one shared server post.
     */
    fun deleteWishlists(aidList: List<String>): Completable {
        firebaseEventParameterRepository.setCallMethod(
            "DeleteWishlistUseCase",
            "deleteWishlist",
            132
        )
        return performanceMonitoringRepository.monitorCompletable(
            traceName = "DeleteWishlistUseCase#deleteWishlists"
        ) {
            DeleteWishlistsSource(aidList, this).invoke()
        }
    }

    /**
     * Same local decision as deleteWishlist, but the returned Completable finishes after the local
     * write and does not wait for the server.
     */
    fun deleteWishlistToDb(aid: String): Completable {
        firebaseEventParameterRepository.setCallMethod(
            "DeleteWishlistUseCase",
            "deleteWishlistToDb",
            84
        )
        return performanceMonitoringRepository.monitorCompletable(
            traceName = "DeleteWishlistUseCase#deleteWishlistToDb"
        ) {
            DeleteWishlistToDbSource(this, aid).invoke()
        }
    }

    /**
     * Unlike the other public methods, this one makes no setCallMethod call before tracing.
     */
    fun deleteAllWishlist(): Completable {
        return performanceMonitoringRepository.monitorCompletable(
            traceName = "DeleteWishlistUseCase#deleteAllWishList"
        ) {
            DeleteAllWishlistSource(this).invoke()
        }
    }

    /**
     * Builds the single-aid chain. The Boolean from existsWishlist selects either a local-only
     * delete or the re-flag and server sync path.
     */
    private class DeleteWishlistSource(
        private val useCase: DeleteWishlistUseCase,
        private val aid: String
    ) : () -> Completable {
        /**
         * Asks whether this aid has a local row with status Unsynchronized and operation Add, and
         * hands the flag to the handler below.
         */
        override fun invoke(): Completable =
            useCase.sqlWishlistRepository
                .existsWishlist(aid, SyncStatus.Unsynchronized, SyncOperation.Add)
                .flatMapCompletable(WishlistExistenceHandler(useCase, aid))

        private class WishlistExistenceHandler(
            private val useCase: DeleteWishlistUseCase,
            private val aid: String
        ) : (Boolean) -> CompletableSource {
            override fun invoke(exists: Boolean): CompletableSource {
                // A row still flagged Unsynchronized/Add is deleted locally and no server call is
                // made.
                return if (exists) {
                    useCase.sqlWishlistRepository.removeWishlist(aid)
                } else {
                    // The Delete flag is written before any network call, so if the fetch or post
                    // errors the chain stops and the row keeps the Unsynchronized/Delete mark.
                    useCase.sqlWishlistRepository
                        .updateWishlist(
                            Entities.WishlistEntity(
                                aid,
                                SyncStatus.Unsynchronized.value,
                                SyncOperation.Delete.value
                            )
                        )
                        .andThen(
                            useCase.userAttributeRepository
                                .fetchFavorite(useCase.firebaseEventParameterRepository)
                        )
                        .map(RemoveFavoriteMapper(aid))
                        .flatMapCompletable(PostWishlistAction(useCase, aid))
                }
            }

            // Copies the fetched favorites into a new mutable map, so a null favorite field yields
            // an empty map. For example, {A, B} with aid A gives {B}, and an absent aid gives an
            // unchanged copy.
            private class RemoveFavoriteMapper(
                private val aid: String
            ) : (GetUserAttributeResponse.Favorites) -> Map<String, GetUserAttributeResponse.Favorites.Data> {
                override fun invoke(
                    favorites: GetUserAttributeResponse.Favorites
                ): Map<String, GetUserAttributeResponse.Favorites.Data> {
                    val map = mutableMapOf<String, GetUserAttributeResponse.Favorites.Data>()
                    favorites.favorite?.let { map.putAll(it) }
                    if (map.containsKey(aid)) {
                        map.remove(aid)
                    }
                    return map
                }
            }

            // Wraps the whole remaining map, not just the removed key, in a Favorites object and
            // posts it. The response decides what happens to the local row.
            private class PostWishlistAction(
                private val useCase: DeleteWishlistUseCase,
                private val aid: String
            ) : (Map<String, GetUserAttributeResponse.Favorites.Data>) -> CompletableSource {
                override fun invoke(
                    data: Map<String, GetUserAttributeResponse.Favorites.Data>
                ): CompletableSource {
                    val param = GetUserAttributeResponse.Favorites(data)
                    return useCase.apiWishlistRepository
                        .postWishlist(param, useCase.firebaseEventParameterRepository)
                        .flatMapCompletable(PostWishlistResponseHandler(useCase, aid))
                }

                private class PostWishlistResponseHandler(
                    private val useCase: DeleteWishlistUseCase,
                    private val aid: String
                ) : (SetCoreApiResponse) -> CompletableSource {
                    /**
                     * On success the local row is removed. On failure the Completable still
                     * completes normally, so the caller sees success while the row stays flagged
                     * Unsynchronized/Delete.
                     */
                    override fun invoke(response: SetCoreApiResponse): CompletableSource {
                        LogUtils.logMessage("deleteWishlist resultCode=${response.resultCode}")
                        return if (response.isSuccess) {
                            useCase.sqlWishlistRepository.removeWishlist(aid)
                        } else {
                            Completable.complete()
                        }
                    }
                }
            }
        }
    }

    /**
     * Batch chain in strict order: drop Add-flagged rows, flag all aids as Delete, fetch
     * favorites, strip the aids, post, then remove rows on success.
     */
    private class DeleteWishlistsSource(
        private val aidList: List<String>,
        private val useCase: DeleteWishlistUseCase
    ) : () -> Completable {
        override fun invoke(): Completable {
            // One Unsynchronized/Delete entity per aid, including any aid whose Add-flagged row
            // the first step removes.
            val entityList = aidList.map { aid ->
                Entities.WishlistEntity(
                    aid,
                    SyncStatus.Unsynchronized.value,
                    SyncOperation.Delete.value
                )
            }
            // An error at any step stops the chain before the post. With an empty aidList nothing
            // is stripped from the fetched map, and the full map is posted back.
            return useCase.sqlWishlistRepository
                .removeWishlistSyncStatusAndOperation(
                    aidList,
                    SyncStatus.Unsynchronized,
                    SyncOperation.Add
                )
                .andThen(useCase.sqlWishlistRepository.updateWishlist(entityList))
                .andThen(
                    useCase.userAttributeRepository
                        .fetchFavorite(useCase.firebaseEventParameterRepository)
                )
                .map(RemoveAidsMapper(aidList))
                .flatMapCompletable(PostBatchWishlistAction(useCase, aidList))
        }

        /**
         * Strips every listed aid from a copy of the fetched favorites. For example, {A, B, C}
         * with aidList [A, C, X] gives {B}. Missing or repeated aids have no effect.
         */
        private class RemoveAidsMapper(
            private val aidList: List<String>
        ) : (GetUserAttributeResponse.Favorites) -> Map<String, GetUserAttributeResponse.Favorites.Data> {
            override fun invoke(
                favorites: GetUserAttributeResponse.Favorites
            ): Map<String, GetUserAttributeResponse.Favorites.Data> {
                val map = mutableMapOf<String, GetUserAttributeResponse.Favorites.Data>()
                favorites.favorite?.let { map.putAll(it) }
                aidList.forEach { aid ->
                    if (map.containsKey(aid)) {
                        map.remove(aid)
                    }
                }
                return map
            }
        }

        /**
         * Posts the stripped map once for the whole batch, rather than once per aid.
         */
        private class PostBatchWishlistAction(
            private val useCase: DeleteWishlistUseCase,
            private val aidList: List<String>
        ) : (Map<String, GetUserAttributeResponse.Favorites.Data>) -> CompletableSource {
            override fun invoke(
                favorites: Map<String, GetUserAttributeResponse.Favorites.Data>
            ): CompletableSource {
                val param = GetUserAttributeResponse.Favorites(favorites)
                return useCase.apiWishlistRepository
                    .postWishlist(param, useCase.firebaseEventParameterRepository)
                    .flatMapCompletable(PostBatchResponseHandler(useCase, aidList))
            }

            private class PostBatchResponseHandler(
                private val useCase: DeleteWishlistUseCase,
                private val aidList: List<String>
            ) : (SetCoreApiResponse) -> CompletableSource {
                /**
                 * Success removes the local rows for every aid in the list together. Failure
                 * completes quietly with the rows left flagged, and unlike the single-aid handler
                 * it logs no result code.
                 */
                override fun invoke(response: SetCoreApiResponse): CompletableSource {
                    return if (response.isSuccess) {
                        useCase.sqlWishlistRepository.removeWishlist(aidList)
                    } else {
                        Completable.complete()
                    }
                }
            }
        }
    }

    /**
     * Local-first variant: the caller's Completable covers only the existence check and the local
     * write.
     */
    private class DeleteWishlistToDbSource(
        private val useCase: DeleteWishlistUseCase,
        private val aid: String
    ) : () -> Completable {
        override fun invoke(): Completable =
            useCase.sqlWishlistRepository
                .existsWishlist(aid, SyncStatus.Unsynchronized, SyncOperation.Add)
                .flatMapCompletable(WishlistToDbExistenceHandler(useCase, aid))

        private class WishlistToDbExistenceHandler(
            private val useCase: DeleteWishlistUseCase,
            private val aid: String
        ) : (Boolean) -> CompletableSource {
            override fun invoke(exists: Boolean): CompletableSource {
                // Same rule as deleteWishlist: an Unsynchronized/Add row is deleted locally with
                // no server call.
                return if (exists) {
                    useCase.sqlWishlistRepository.removeWishlist(aid)
                } else {
                    useCase.sqlWishlistRepository
                        .updateWishlist(
                            Entities.WishlistEntity(
                                aid,
                                SyncStatus.Unsynchronized.value,
                                SyncOperation.Delete.value
                            )
                        )
                        .doOnComplete { subscribeAndDispose(useCase, aid) }
                }
            }

            companion object {
                // Sends the updated favorites to the server in the background once the local update is done.
                private fun subscribeAndDispose(
                    useCase: DeleteWishlistUseCase,
                    aid: String
                ) {
                    // A fresh holder per call keeps this one subscription. The doOnComplete lambda
                    // captures it, so the chain can dispose itself when it completes.
                    val compositeDisposable = CompositeDisposable()
                    compositeDisposable.add(
                        useCase.userAttributeRepository
                            .fetchFavorite(useCase.firebaseEventParameterRepository)
                            .map(RemoveFavoriteDbMapper(aid))
                            .flatMapCompletable(PostFavoritesAction(useCase, aid))
                            .doOnComplete { disposeSubscription(compositeDisposable) }
                            .toObservable<Unit>()
                            .subscribeOn(Schedulers.io())
                            .subscribe({ }, { e -> LogUtils.printError(e) })
                    )
                }

                private fun disposeSubscription(disposable: CompositeDisposable) {
                    disposable.dispose()
                }
            }

            // Same stripping as the single-aid mapper: a null favorite field gives an empty map,
            // and an absent aid leaves the copy unchanged.
            private class RemoveFavoriteDbMapper(
                private val aid: String
            ) : (GetUserAttributeResponse.Favorites) -> Map<String, GetUserAttributeResponse.Favorites.Data> {
                override fun invoke(
                    favorites: GetUserAttributeResponse.Favorites
                ): Map<String, GetUserAttributeResponse.Favorites.Data> {
                    val map = mutableMapOf<String, GetUserAttributeResponse.Favorites.Data>()
                    favorites.favorite?.let { map.putAll(it) }
                    if (map.containsKey(aid)) {
                        map.remove(aid)
                    }
                    return map
                }
            }

            // Posts the stripped map from the background subscription. The response handler below
            // decides whether the local row is removed.
            private class PostFavoritesAction(
                private val useCase: DeleteWishlistUseCase,
                private val aid: String
            ) : (Map<String, GetUserAttributeResponse.Favorites.Data>) -> CompletableSource {
                override fun invoke(
                    data: Map<String, GetUserAttributeResponse.Favorites.Data>
                ): CompletableSource {
                    val param = GetUserAttributeResponse.Favorites(data)
                    return useCase.apiWishlistRepository
                        .postWishlist(param, useCase.firebaseEventParameterRepository)
                        .flatMapCompletable(PostFavoritesResponseHandler(useCase, aid))
                }

                private class PostFavoritesResponseHandler(
                    private val useCase: DeleteWishlistUseCase,
                    private val aid: String
                ) : (SetCoreApiResponse) -> CompletableSource {
                    /**
                     * Success removes the local row. Failure completes normally, leaving the row
                     * flagged Unsynchronized/Delete, and the background subscriber only sees a
                     * plain completion.
                     */
                    override fun invoke(response: SetCoreApiResponse): CompletableSource {
                        LogUtils.logMessage("deleteWishlist resultCode=${response.resultCode}")
                        return if (response.isSuccess) {
                            useCase.sqlWishlistRepository.removeWishlist(aid)
                        } else {
                            Completable.complete()
                        }
                    }
                }
            }
        }
    }

    /**
     * Local-only wipe of the wishlist table, with no fetch or post to the server.
     */
    private class DeleteAllWishlistSource(
        private val useCase: DeleteWishlistUseCase
    ) : () -> Completable {
        /**
         * The Completable finishes only when the emitter is signalled by removeAllAndEmit or by
         * the error forwarder.
         */
        override fun invoke(): Completable =
            Completable.create { emitter ->
                subscribeDeleteAll(useCase, emitter)
            }

        companion object {
            private fun subscribeDeleteAll(
                useCase: DeleteWishlistUseCase,
                emitter: CompletableEmitter
            ) {
                // The already-complete Completable only moves work onto an io thread.
                // LoggingErrorHandler covers only this hop, whose source never errors, so removal
                // errors reach the emitter through the inner subscribe.
                Completable.complete()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(
                        { removeAllAndEmit(useCase, emitter) },
                        LoggingErrorHandler
                    )
            }

            private fun removeAllAndEmit(
                useCase: DeleteWishlistUseCase,
                emitter: CompletableEmitter
            ) {
                // Subscribed from the io thread. Completion is relayed to the outer emitter, and
                // any error is passed to it through EmitterErrorForwarder.
                useCase.sqlWishlistRepository.removeAllWishList()
                    .subscribe(
                        { completeEmitter(emitter) },
                        EmitterErrorForwarder(emitter)
                    )
            }

            private fun completeEmitter(emitter: CompletableEmitter) {
                emitter.onComplete()
            }

            /**
             * Bridges a removal failure into the outer Completable, so the caller of
             * deleteAllWishlist receives the error rather than a silent log.
             */
            private class EmitterErrorForwarder(
                private val emitter: CompletableEmitter
            ) : (Throwable) -> Unit {
                override fun invoke(e: Throwable) {
                    emitter.onError(e)
                }
            }

            /**
             * Prints the error only. Nothing is forwarded to the emitter from here.
             */
            private object LoggingErrorHandler : (Throwable) -> Unit {
                override fun invoke(e: Throwable) {
                    LogUtils.printError(e)
                }
            }
        }
    }
}
