package app.usecase

import app.model2.ShelfId
import app.repository.PerformanceTracer
import app.repository.ShelfDao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Maybe

/**
 * The shelf lookups of the delete half modal of item detail: the shelf the item was opened from
 * decides whether "delete from shelf" is offered and what the sheet calls it.
 */
class DisplayItemDetailDeleteUseCase(
    private val shelfRepository: ShelfDao
) {
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * The shelf row of directoryId. Completes without a value when no such shelf exists, as after
     * it was deleted.
     */
    fun getShelf(directoryId: Int): Maybe<Entities.ShelfEntity> = Maybe.fromCallable {
        performanceMonitoring.startTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_GET_SHELF)
        try {
            shelfRepository.getShelf(ShelfId(directoryId))
        } finally {
            performanceMonitoring.stopTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_GET_SHELF)
        }
    }
}
