/*
 * Sends wishlist changes that are queued locally to the server. It reads the unsynchronized rows
 * from the local DAO and fetches the user's current favorites. It then applies each Add or Delete
 * to a copy of that map and posts the whole map. If the post succeeds, Add rows are marked
 * synchronized and Delete rows are removed locally. firebaseParam is tagged with the caller first
 * and then handed to both network calls. Any error in the chain is swallowed, so retryWishlist
 * always completes.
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
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import io.reactivex.rxjava3.core.Completable

class RetryWishlistUseCase(
    private val apiWishlistRepository: WishlistRepository,
    private var sqlWishlistRepository: WishlistDao,
    private val userAttributeRepository: UserAttributeSource,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    private val performanceMonitor: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl
    @SuppressLint("SimpleDateFormat")
    fun currentTimestamp(): String {
        val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("Asia/Tokyo")
        val currentTime = sdf.format(Date(System.currentTimeMillis()))
        return currentTime.substring(0..18)
    }

    fun retryWishlist(): Completable {
        // Tags firebaseParam with this caller before tracing starts; the same object is later
        // passed to fetchFavorite and postWishlist.
        firebaseParam.setCallMethod("RetryWishlistUseCase", "retryWishlist", 52)
        return performanceMonitor.monitorCompletable(
            traceName = "RetryWishlistUseCase#retryWishlist"
        ) {
            // Only rows with Unsynchronized status are retried, and the onErrorComplete at the end
            // of this chain turns a query, fetch, post or local-write error into completion.
            sqlWishlistRepository.queryWishlistList(syncStatus = SyncStatus.Unsynchronized)
                .flatMapCompletable { notYetSyncWishList ->
                    LogUtils.logMessage("RetryWishlistUseCase retryWishlist() retryItemNum = ${notYetSyncWishList.size}")
                    // With nothing queued, no network call is made.
                    if (notYetSyncWishList.isNotEmpty()) {
                        userAttributeRepository.fetchFavorite(firebaseParam = firebaseParam)
                            .flatMap { currentFavorite ->
                                val updateFavorites = mutableMapOf<String, GetUserAttributeResponse.Favorites.Data>()
                                currentFavorite.favorite?.let {
                                    updateFavorites.putAll(it)
                                }
                                for (item in notYetSyncWishList) {
                                    when (item.operation) {
                                        SyncOperation.Add.value -> {
                                            // An Add leaves an aid the server already has
                                            // untouched, keeping its existing date; only new aids
                                            // get currentTimestamp().
                                            if (!updateFavorites.containsKey(item.aid)) {
                                                // only add aid which does not exist in server and local
                                                updateFavorites[item.aid] = GetUserAttributeResponse.Favorites.Data(
                                                    date = currentTimestamp()
                                                )
                                            }
                                        }
                                        // Rows are applied in queue order; for example, server {A,
                                        // B} with queue [Add C, Delete A] posts {B, C}. Removing
                                        // an aid the map lacks has no effect.
                                        SyncOperation.Delete.value -> {
                                            if (updateFavorites.isNotEmpty() || updateFavorites.containsKey(item.aid)) {
                                                updateFavorites.remove(item.aid)
                                            }
                                        }
                                        else -> { }
                                    }
                                }
                                // The full merged map is posted, not just the queued changes.
                                apiWishlistRepository.postWishlist(
                                    favorites = GetUserAttributeResponse.Favorites(updateFavorites),
                                    firebaseParam = firebaseParam
                                )
                            }.flatMapCompletable { response ->
                                if (response.isSuccess) {
                                    // Rows are only updated after a successful response; otherwise
                                    // they stay Unsynchronized and a later call picks them up
                                    // again. blockingAwait makes each local write finish before
                                    // the next one starts.
                                    for (item in notYetSyncWishList) {
                                        when (item.operation) {
                                            SyncOperation.Add.value -> {
                                                // The row's status is changed in memory and then
                                                // written back through updateWishlist.
                                                item.syncStatus = SyncStatus.Synchronized.value
                                                sqlWishlistRepository.updateWishlist(item).blockingAwait()
                                            }
                                            SyncOperation.Delete.value -> {
                                                // A confirmed delete removes the local row entirely
                                                // instead of marking it synchronized.
                                                sqlWishlistRepository.removeWishlist(aid = item.aid).blockingAwait()
                                            }
                                        }
                                    }
                                }
                                // Completes whether or not the response succeeded, so a rejected
                                // post does not surface as an error.
                                Completable.complete()
                            }
                    } else {
                        Completable.complete()
                    }
                }.onErrorComplete()
        }
    }

    companion object

}
