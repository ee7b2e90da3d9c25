/*
 * Stores the shelf lock state in the lock status store, with the write bracketed by start and stop
 * trace calls.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.model.LockStatus
import app.repository.LockStatusStore
import app.repository.PerformanceTracer
import app.repository.lockStatus

class SetShelfLockStatusUseCase(private val lockStatusRepository: LockStatusStore) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * The flag is the reverse of isShelfLock: setShelfLock(false) stores LockStatus.Lock, after
     * which isShelfLock on the same store returns true.
     */
    fun setShelfLock(isUnlock: Boolean) {
        performanceMonitoringRepository.startTrace("SetShelfLockStatusUseCase#setShelfLock")
        lockStatusRepository.lockStatus = if (isUnlock) LockStatus.Unlock else LockStatus.Lock
        performanceMonitoringRepository.stopTrace("SetShelfLockStatusUseCase#setShelfLock")
    }
}
