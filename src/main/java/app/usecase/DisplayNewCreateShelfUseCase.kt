/*
 * Answers two shelf questions: how many directories exist, as a Single from the directory
 * repository, and whether the shelf is locked, read at once from the lock status store. Each call
 * is timed under a trace name of the form class#method.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single
import app.model.LockStatus
import app.repository.DirectoryCountRepository
import app.repository.LockStatusStore
import app.repository.PerformanceTracer
import app.repository.lockStatus

class DisplayNewCreateShelfUseCase(
    private val directoryRepository: DirectoryCountRepository,
    private val lockStatusRepository: LockStatusStore
) {

    /**
     * Bound to the shared PerformanceMonitoringRepositoryImpl object rather than taken from the
     * constructor, so it cannot be replaced by whoever builds this class.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getDirectoryCount(): Single<Int> {
        return performanceMonitoringRepository.monitorSingle("DisplayNewCreateShelfUseCase#getDirectoryCount") {
            directoryRepository.queryDirectoryCount()
        }
    }

    fun isShelfLock(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayNewCreateShelfUseCase#isShelfLock")
        // True only for LockStatus.Lock; every other status reads as unlocked.
        val result = lockStatusRepository.lockStatus == LockStatus.Lock
        performanceMonitoringRepository.stopTrace("DisplayNewCreateShelfUseCase#isShelfLock")
        return result
    }

    companion object
}
