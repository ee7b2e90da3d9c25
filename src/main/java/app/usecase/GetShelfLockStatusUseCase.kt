/*
 * Reads the shelf lock status synchronously from the injected LockStatusStore and returns it. The
 * read sits between startTrace and stopTrace calls on the shared
 * PerformanceMonitoringRepositoryImpl tracer, and both calls use the same trace name.
 */
package app.usecase

import app.model.LockStatus
import app.repository.LockStatusStore
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

class GetShelfLockStatusUseCase(private val lockStatusRepository: LockStatusStore) {

    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    /**
     * シェルフロック状態を取得する処理
     *
     * @return ロック状態
     */
    fun getLockStatus(): LockStatus {
        performanceMonitoringRepository.startTrace("GetShelfLockStatusUseCase#getLockStatus")
        // ロック状態判定
        val lockStatus = lockStatusRepository.getLockStatus()
        performanceMonitoringRepository.stopTrace("GetShelfLockStatusUseCase#getLockStatus")
        return lockStatus

    }
}
