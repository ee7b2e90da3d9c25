/*
 * Syncs starred collections from the server into the local star table, one page at a time.
 * syncAllStar runs retryStarUseCase.retryStar first, then fetches the page at offset 0. That
 * page's total count is handed to TimingLogger.syncRepeatOffsetToSingleOnComplete along with the
 * page size and thread count, and later offsets are fetched through fetchStarPage. Each page is
 * stored as Synchronized rows with action Add. Only the page at offset 0 first deletes the
 * existing Synchronized rows, so rows with any other status are kept.
 */
package app.usecase

import analytics.TimingLogger
import app.model.StarAction
import app.model.SyncStatus
import app.repository.PerformanceTracer
import app.repository.StarApi
import app.repository.StarDao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class SyncAllStarUseCase constructor(
    private val retryStarUseCase: RetryStarUseCase,
    private val sqlStarRepository: StarDao,
    private val apiStarRepository: StarApi,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * Emits the server's total count, or 0 when the count or the retrieved data is missing.
     * Collections without an id are skipped, so a page of 3 with one null id inserts 2 rows.
     */
    fun fetchStarPage(offset: Int = 0): Single<Int> {
        return apiStarRepository.fetchStar(offset, firebaseParam)
            .flatMap { result ->
                val totalDataCount = result.retrievedData?.allDataNum ?: 0
                val collectionList = result.retrievedData?.collectionList ?: emptyList()
                val starEntityList = arrayListOf<Entities.StarEntity>()
                collectionList.forEach { collection ->
                    collection.collectionId?.let { collectionId ->
                        starEntityList.add(
                            Entities.StarEntity(
                                collectionId,
                                SyncStatus.Synchronized.value,
                                StarAction.Add.value
                            )
                        )
                    }
                }

                // The clear runs only at offset 0, so later pages never delete rows that earlier
                // pages inserted. The default argument makes the first call do the clear.
                if (offset == 0) {
                    // Blocks the flatMap thread until the delete finishes. A delete error becomes
                    // the Single's error, and that page then inserts nothing.
                    sqlStarRepository.removeStar(SyncStatus.Synchronized)
                        .blockingGetError()?.let { error ->
                            return@flatMap Single.error(error)
                        }
                }

                // An empty page skips the insert and still emits the total count.
                if (starEntityList.isNotEmpty()) {
                    sqlStarRepository.insertStar(starEntityList).blockingGetError()?.let { error ->
                        return@flatMap Single.error(error)
                    }
                }

                Single.just(totalDataCount)
            }
    }

    /**
     * 先頭ページ取得後、残りを SYNC_STAR_MAX_NUM 件ごとのオフセットに分け、SYNC_THREAD_COUNT 件ずつ並列に取得する
     */
    fun syncAllStar(): Completable {
        firebaseParam.setCallMethod("SyncAllStarUseCase", "syncAllStar", 38)
        return performanceMonitor.monitorCompletable("SyncAllStarUseCase#syncAllStar") {
            // andThen starts fetching only after retryStar completes, so an error from retryStar
            // means no page is fetched.
            retryStarUseCase.retryStar()
                .andThen(
                    TimingLogger.syncRepeatOffsetToSingleOnComplete(
                        fetchStarPage()
                            .flatMap { totalDataCount ->
                                Single.just(totalDataCount)
                            },
                        SyncAllStarUseCase::class.java.simpleName,
                        "syncAllStar",
                        SYNC_STAR_MAX_NUM,
                        SYNC_THREAD_COUNT
                    ) { offset ->
                        fetchStarPage(offset)
                    }
                )
        }
    }

    companion object {
        private const val SYNC_STAR_MAX_NUM = 25
        private const val SYNC_THREAD_COUNT = 4
    }

    /** Waits for the Completable and gives its error, or null when it completed. */
    private fun Completable.blockingGetError(): Throwable? = try {
        // Catching Throwable turns any failure of the wait into a returned value instead of a
        // thrown one.
        blockingAwait()
        null
    } catch (e: Throwable) {
        e
    }
}
