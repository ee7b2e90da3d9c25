/*
 * Decides whether one more shelf may be added, inside a performance trace: a count passed in by
 * the caller is compared directly, otherwise the unlocked shelves are loaded and counted.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import io.reactivex.rxjava3.core.Single
import app.model.LockStatus
import app.repository.PerformanceTracer
import app.repository.ShelfDao

class CanAddShelfUseCase(
    private val shelfRepository: ShelfDao
) {
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun canAdd(unlockShelfSize: Int? = null): Single<Boolean> {
        return performanceMonitoringRepository.monitorSingle(
            TAG_CAN_ADD_SHELF
        ) {
            // A known count skips the repository query; for example, 98 gives true and 99 gives
            // false.
            if (unlockShelfSize != null) {
                Single.just(unlockShelfSize < MAX_SHELF_SIZE)
            } else {
                shelfRepository.getShelfList(LockStatus.Unlock.value)
                    .map(ShelfCountChecker)
            }
        }
    }

    /**
     * A stateless mapper used for every query result; an empty list counts as 0 and so gives true.
     */
    private object ShelfCountChecker : (List<Shelf>) -> Boolean {
        override fun invoke(shelfList: List<Shelf>): Boolean {
            return shelfList.size < MAX_SHELF_SIZE
        }
    }

    companion object {
        private const val TAG_CAN_ADD_SHELF = "CanAddShelfUseCase#canAdd"
        private const val MAX_SHELF_SIZE = 99
    }
}
