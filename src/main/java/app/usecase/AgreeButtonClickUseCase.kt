/*
 * Stores the user's answer to the auto-sync agreement as a boolean preference, wrapping the write
 * in a named performance trace.
 */
package app.usecase

import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.preference.PreferenceKeys

class AgreeButtonClickUseCase(
    private val preferenceRepository: PreferenceStore
) {

    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    fun setAutoSyncAgreed(isAutoSyncAgreed: Boolean) {
        // Start and stop use the same trace name; if setPrefBoolean throws, the exception
        // propagates and stopTrace is not reached.
        performanceMonitoringRepository.startTrace("AgreeButtonClickUseCase#setAutoSyncAgreed")
        preferenceRepository.setPrefBoolean(
            PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE, isAutoSyncAgreed
        )
        performanceMonitoringRepository.stopTrace("AgreeButtonClickUseCase#setAutoSyncAgreed")
    }
}
