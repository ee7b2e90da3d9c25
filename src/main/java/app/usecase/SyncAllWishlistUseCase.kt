/*
 * Rebuilds the local synchronized wishlist from the server favorites. After the retry step
 * completes, the favorite aids are fetched and split into chunks of 25, and each chunk is sent to
 * fetchExcludeContent. syncSingleListOnSingle runs those chunk calls with PARALLEL_BATCH_SIZE.
 * Favorites absent from the flattened exclusion results are then written as Synchronized Add rows,
 * replacing all existing Synchronized rows. monitorCompletable times the whole chain.
 */
package app.usecase

import analytics.TimingLogger.syncSingleListOnSingle
import app.model.SyncOperation
import app.model.SyncStatus
import app.repository.ContentsObtainRepository
import app.repository.PerformanceTracer
import app.repository.UserAttributeSource
import app.repository.WishlistDao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class SyncAllWishlistUseCase(
    private val retryWishlistUseCase: RetryWishlistUseCase,
    private var sqlWishlistRepository: WishlistDao,
    private val userAttributeRepository: UserAttributeSource,
    private val contentsObtainActualRepository: ContentsObtainRepository,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl) {
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    private fun fetchFavoriteAids():Single<List<String>>{
        // Maps the favorite response to its aid list, passing along the same firebaseParam that
        // syncAllWishlist set up.
        return userAttributeRepository.fetchFavorite(firebaseParam).map { it.getAidList() }
    }

    /**
     * ウィッシュリスト一括同期
     */
    fun syncAllWishlist(): Completable {
        // Records the caller on the shared firebaseParam before the chain is built, so this
        // happens before any call in the chain receives it.
        firebaseParam.setCallMethod("SyncAllWishlistUseCase", "syncAllWishlist", 39)
        return performanceMonitoringRepository.monitorCompletable("SyncAllWishlistUseCase#syncAllWishlist") {
            retryWishlistUseCase.retryWishlist().andThen(fetchFavoriteAids()).flatMap { favoriteAidList ->
                favoriteAidList.chunked(25)
                //ここで並列チャンクリストを作成
                    .map { aidParallelChunk ->
                        contentsObtainActualRepository.fetchExcludeContent(aidParallelChunk,firebaseParam).map {
                            // Example: 60 favorite aids give chunks of 25, 25 and 10, and each
                            // result is paired with its own chunk's size.
                            Pair(it, aidParallelChunk.size)
                        }
                    }
                    //PARALLEL_BATCH_SIZEづつ並列実行
                    .run { this.syncSingleListOnSingle(PARALLEL_BATCH_SIZE, SyncAllWishlistUseCase::class.java.simpleName, "syncAllWishlist") }
                    .map { Pair(favoriteAidList, it.flatten()) }
            }.flatMapCompletable {
                // Example: favorites [a, b, c] with exclusion results [b] give Add rows for a and
                // c only.
                val addTargetAidList = it.first.filterNot { aid ->
                    it.second.contains(aid)
                }.map { aid ->
                    Entities.WishlistEntity(aid, SyncStatus.Synchronized.value, SyncOperation.Add.value)
                }

                // The delete runs before the insert. The new rows are also Synchronized, so the
                // reverse order would delete them. With an empty add list, the Synchronized rows
                // are still removed, and rows with any other status stay.
                sqlWishlistRepository.removeWishlist(SyncStatus.Synchronized)
                if (addTargetAidList.isNotEmpty()) {
                    sqlWishlistRepository.insertWishlistSubscribeOnThread(addTargetAidList)
                }

                // Both DAO calls run when this lambda executes, not as part of the returned
                // Completable, which always completes.
                Completable.complete()
            }
        }
    }

    companion object {
        private const val PARALLEL_BATCH_SIZE = 4
    }
}
