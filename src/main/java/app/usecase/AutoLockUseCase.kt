package app.usecase

import app.model.LockStatus
import app.repository.LockStatusStore
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Observable

/**
 * Shelf auto lock: the shelf is locked again when the screen goes off or the app goes to the
 * background, and the shelf screen follows the lock status to switch its secure screen.
 */
class AutoLockUseCase(
    private val lockStatusRepository: LockStatusStore,
    private val preferenceRepository: PreferenceStore
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * Every later lock status change. The stream does not replay anything before the first
     * setLockStatus, so callers read isLocked for the current state.
     */
    fun observeLockStatus(): Observable<LockStatus> {
        performanceMonitor.startTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_OBSERVE_LOCK_STATUS)
        val observable: Observable<LockStatus> = lockStatusRepository.observeLockStatus()
        performanceMonitor.stopTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_OBSERVE_LOCK_STATUS)
        return observable
    }

    /**
     * Only LockStatus.Lock counts as locked.
     */
    fun isLocked(): Boolean {
        performanceMonitor.startTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_IS_LOCKED_STATUS)
        val locked = lockStatusRepository.getLockStatus() == LockStatus.Lock
        performanceMonitor.stopTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_IS_LOCKED_STATUS)
        return locked
    }

    fun setLockStatus(lockStatus: LockStatus) {
        performanceMonitor.startTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_AUTO_LOCK_SET_LOCK_STATUS)
        lockStatusRepository.setLockStatus(lockStatus)
        performanceMonitor.stopTrace(PerformanceMonitoringRepositoryImpl.TRACE_NAME_AUTO_LOCK_SET_LOCK_STATUS)
    }
}
