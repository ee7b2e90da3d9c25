/*
 * Syncs the pass code by fetching it through CheckPassCodeUseCase with false and discarding the
 * fetched value, so the Completable succeeds or fails with the fetch, all inside a performance
 * trace.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.repository.PerformanceTracer
import app.repository.PreferenceStore

class SyncPassCodeUseCase(
    private val checkPassCodeUseCase: CheckPassCodeUseCase,
    private val updatePassCodeUseCase: UpdatePassCodeUseCase,
    private val preferenceRepository: PreferenceStore,
) {
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun syncPassCode() = performanceMonitoringRepository.monitorCompletable(
        "SyncPassCodeUseCase#syncPassCode"
    ) {
        return@monitorCompletable checkPassCodeUseCase.fetchPassCode(false)
            .ignoreElement()
    }
}
