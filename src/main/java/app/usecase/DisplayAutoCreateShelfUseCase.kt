/*
 * Answers two questions for the auto-created shelf: a traced directory count from the repository,
 * and whether the lock status is LockStatus.Lock, timed with a manual start and stop trace. The
 * tracer is the fixed PerformanceMonitoringRepositoryImpl object, not a constructor parameter.
 */
package app.usecase

import app.model.LockStatus
import app.repository.DirectoryCountRepository
import app.repository.LockStatusStore
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single

class DisplayAutoCreateShelfUseCase(
    private val directoryRepository: DirectoryCountRepository,
    private val lockStatusRepository: LockStatusStore
) {
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getDirectoryCount(): Single<Int> {
        return performanceMonitoringRepository.monitorSingle(
            "DisplayAutoCreateShelfUseCase#getDirectoryCount"
        ) {
            directoryRepository.queryDirectoryCount()
        }
    }

    // 本棚のロック状態を判断する
    fun isShelfLocked(): Boolean {
        // This name must match the one passed to stopTrace below.
        performanceMonitoringRepository.startTrace("DisplayAutoCreateShelfUseCase#isShelfLock")
        // Any status other than LockStatus.Lock counts as unlocked. If getLockStatus throws,
        // stopTrace is never reached.
        val isLocked = (lockStatusRepository.getLockStatus() == LockStatus.Lock)
        performanceMonitoringRepository.stopTrace("DisplayAutoCreateShelfUseCase#isShelfLock")
        return isLocked
    }
}
