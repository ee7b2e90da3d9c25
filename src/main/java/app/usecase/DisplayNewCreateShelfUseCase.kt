package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single
import app.model.LockStatus
import app.repository.DirectoryCountRepository
import app.repository.LockStatusStore
import app.repository.PerformanceTracer

class DisplayNewCreateShelfUseCase(
    private val directoryRepository: DirectoryCountRepository,
    private val lockStatusRepository: LockStatusStore
) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun getDirectoryCount(): Single<Int> {
        return performanceMonitoringRepository.monitorSingleWithDefaults("DisplayNewCreateShelfUseCase#getDirectoryCount") {
            directoryRepository.queryDirectoryCount()
        }
    }

    /**
     * True only for LockStatus.Lock; every other status counts as unlocked.
     */
    fun isShelfLock(): Boolean {
        performanceMonitoringRepository.startTraceWithDefaults("DisplayNewCreateShelfUseCase#isShelfLock")
        // The trace brackets only the status read. The result is kept in a local so the stop runs
        // before returning.
        val result = lockStatusRepository.lockStatus == LockStatus.Lock
        performanceMonitoringRepository.stopTraceWithDefaults("DisplayNewCreateShelfUseCase#isShelfLock")
        return result
    }

    companion object
}
