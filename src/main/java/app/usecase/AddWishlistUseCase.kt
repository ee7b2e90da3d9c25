/*
 * Records wishlist additions in the local database, then sends the merged favorites set to the
 * server and marks the local rows as synchronized when the server reports success. Each public
 * entry point first tags firebaseParam with a call-site description. It then builds an RxJava
 * chain inside a performance trace with these steps: insert rows as Unsynchronized Add operations,
 * fetch the current favorites, merge in the new aids with a Tokyo-time timestamp, post the whole
 * map, and update the sync status. addWishlists and addWishlist return that whole chain to the
 * caller. addWishlistToDb returns only the local insert and runs the server steps in the
 * background.
 */
package app.usecase

import android.annotation.SuppressLint
import app.model.SyncOperation
import app.model.SyncStatus
import app.repository.WishlistRepository
import app.repository.PerformanceTracer
import app.repository.UserAttributeSource
import app.repository.WishlistDao
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse.Favorites
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Local rows go through sqlWishlistRepository, server posts through apiWishlistRepository, and
 * existing favorites come from userAttributeRepository; firebaseParam is passed along to each
 * remote call.
 */
class AddWishlistUseCase(
    private val apiWishlistRepository: WishlistRepository,
    private var sqlWishlistRepository: WishlistDao,
    private val userAttributeRepository: UserAttributeSource,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * The tracer is taken from a shared singleton object rather than injected, so every instance
     * reports to the same tracer.
     */
    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    /**
     * Adds several aids in one pass; with an empty list no new keys are merged, so the fetched
     * favorites are posted back unchanged.
     */
    fun addWishlists(aidList: List<String>): Completable {
        // This runs when the method is called, not when the returned Completable is subscribed.
        firebaseParam.setCallMethod(
            className = "AddWishlistUseCase",
            methodName = "addWishlist",
            lines = 132
        )

        return performanceMonitoringRepository.monitorCompletable("AddWishlistUseCase#addWishlist") {
            // Database 更新
            val wishlistEntityList = aidList.map {
                Entities.WishlistEntity(
                    aid = it,
                    syncStatus = SyncStatus.Unsynchronized.value,
                    operation = SyncOperation.Add.value
                )
            }
            // fetchFavorite is called while the chain is built, but andThen subscribes to it only
            // after the local insert completes, so the row exists before any network call; an
            // insert error ends the chain without contacting the server.
            sqlWishlistRepository.insertWishlist(wishlistEntityList)
                .andThen(userAttributeRepository.fetchFavorite(firebaseParam))
                .map { favorites ->
                    val addWishlist: MutableMap<String, Favorites.Data> = mutableMapOf()

                    // A null favorite map from the server leaves the merge starting empty.
                    favorites.favorite?.let { fav ->
                        addWishlist.putAll(fav)
                    }

                    // One timestamp is created for the whole batch, so every newly added aid
                    // carries the same time.
                    val timestamp = Favorites.Data(getCurrentTimestamp())
                    // Existing entries keep their original timestamps: with favorites {A: t1} and
                    // aids [A, B], the result is {A: t1, B: now}.
                    aidList.forEach { aid ->
                        if (!addWishlist.containsKey(aid)) {
                            addWishlist[aid] = timestamp
                        }
                    }
                    // The full merged map is posted, not only the new aids.
                    addWishlist
                }
                .flatMapCompletable { wishlist ->
                    apiWishlistRepository.postWishlist(
                        Favorites(wishlist),
                        firebaseParam
                    )
                        .flatMapCompletable { response ->
                            LogUtils.logMessage("addWishlist resultCode=${response.resultCode}")
                            // On a non-success result the chain completes normally and the rows
                            // stay Unsynchronized; only an error signal reaches the caller as a
                            // failure.
                            if (response.isSuccess) {
                                // SyncStatus更新
                                wishlistEntityList.forEach {
                                    // The entities are changed in place, so updateWishlist writes
                                    // back the same objects with their aids.
                                    it.syncStatus = SyncStatus.Synchronized.value
                                }
                                sqlWishlistRepository.updateWishlist(wishlistEntityList)
                            } else {
                                Completable.complete()
                            }
                        }
                }
        }
    }

    /**
     * Single-aid form of addWishlists, with the post flattened at the top level instead of nested;
     * the returned Completable finishes only after the server response is handled.
     */
    fun addWishlist(aid: String): Completable {
        firebaseParam.setCallMethod(
            className = "AddWishlistUseCase",
            methodName = "addWishlist",
            lines = 56
        )
        return performanceMonitoringRepository.monitorCompletable("AddWishlistUseCase#addWishlist") {
            // Database 更新
            val wishlistEntity =
                Entities.WishlistEntity(
                    aid = aid,
                    syncStatus = SyncStatus.Unsynchronized.value,
                    operation = SyncOperation.Add.value
                )
            // Same ordering as the batch path: local insert first, then the favorites fetch.
            sqlWishlistRepository.insertWishlist(wishlistEntity)
                .andThen(userAttributeRepository.fetchFavorite(firebaseParam))
                .map { favorites ->
                    val addWishlist: MutableMap<String, Favorites.Data> = mutableMapOf()

                    favorites.favorite?.let { fav ->
                        addWishlist.putAll(fav)
                    }
                    // If the aid is already a favorite, its stored timestamp is kept and the map
                    // is posted as fetched.
                    if (!addWishlist.containsKey(aid)) {
                        addWishlist[aid] = Favorites.Data(getCurrentTimestamp())
                    }
                    addWishlist
                }
                .flatMap {
                    apiWishlistRepository.postWishlist(
                        Favorites(it),
                        firebaseParam
                    )
                }
                .flatMapCompletable { response ->
                    LogUtils.logMessage("addWishlist resultCode=${response.resultCode}")
                    if (response.isSuccess) {
                        // SyncStatus更新
                        wishlistEntity.syncStatus = SyncStatus.Synchronized.value
                        // This runs only when isSuccess is true; otherwise the inserted row
                        // remains Unsynchronized.
                        sqlWishlistRepository.updateWishlist(wishlistEntity)
                    } else {
                        Completable.complete()
                    }
                }
        }
    }

    /**
     * Returns a Completable that finishes once the local insert is done; the server sync is
     * started separately and its outcome is not reported to the caller.
     */
    fun addWishlistToDb(aid: String): Completable {
        firebaseParam.setCallMethod(
            className = "AddWishlistUseCase",
            methodName = "addWishlistToDb",
            lines = 91
        )
        return performanceMonitoringRepository.monitorCompletable("AddWishlistUseCase#addWishlistToDb") {
            // Database 更新
            val wishlistEntity =
                Entities.WishlistEntity(
                    aid = aid,
                    syncStatus = SyncStatus.Unsynchronized.value,
                    operation = SyncOperation.Add.value
                )

            sqlWishlistRepository.insertWishlist(wishlistEntity)
                .doOnComplete {
                    // The background sync starts from the insert's completion callback, so it
                    // never starts if the insert fails.
                    addWishlistToDb(aid, wishlistEntity)
                }
        }
    }

    /**
     * Fire-and-forget sync for one aid: the same fetch, merge, post and status update as
     * addWishlist, subscribed on the io scheduler, with errors turned into completion by
     * onErrorComplete.
     */
    private fun addWishlistToDb(aid: String, wishlistEntity: Entities.WishlistEntity) {
        // A fresh container per call holds the subscription, and it is disposed from the chain's
        // own completion callback.
        val compositeDisposable = CompositeDisposable()
        compositeDisposable.add(
            userAttributeRepository.fetchFavorite(firebaseParam)
                .map { favorites ->
                    val addWishlist: MutableMap<String, Favorites.Data> = mutableMapOf()

                    favorites.favorite?.let { fav ->
                        addWishlist.putAll(fav)
                    }
                    if (!addWishlist.containsKey(aid)) {
                        addWishlist[aid] = Favorites.Data(getCurrentTimestamp())
                    }
                    addWishlist
                }
                .flatMap {
                    apiWishlistRepository.postWishlist(
                        Favorites(it),
                        firebaseParam
                    )
                }
                .flatMapCompletable { response ->
                    LogUtils.logMessage("addWishlist resultCode=${response.resultCode}")
                    if (response.isSuccess) {
                        wishlistEntity.syncStatus = SyncStatus.Synchronized.value
                        sqlWishlistRepository.updateWishlist(wishlistEntity)
                    } else {
                        Completable.complete()
                    }
                }
                .doOnComplete {
                    compositeDisposable.dispose()
                }
                .onErrorComplete()
                .subscribeOn(Schedulers.io())
                .subscribe()
        )
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss in Tokyo time for favorite timestamps; for
     * example, an instant of 03:00:00 UTC becomes 12:00:00.
     */
    @SuppressLint("SimpleDateFormat")
    fun getCurrentTimestamp(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply {
            timeZone = TimeZone.getTimeZone(API_WISHLIST_TIME_ZONE)
        }
        val currentTimestamp = dateFormat.format(Date(System.currentTimeMillis()))

        // The pattern yields 19 characters, so the range 0..18 keeps indices 0 through 18, which
        // is the whole formatted string.
        return currentTimestamp.substring(0..18)
    }

    companion object {
        /**
         * Zone ID passed to TimeZone.getTimeZone for every wishlist timestamp.
         */
        private const val API_WISHLIST_TIME_ZONE = "Asia/Tokyo"
    }
}
