/*
 * Reports whether the viewer is in page display mode by reading one boolean preference inside a
 * named trace.
 */
package app.usecase

import app.preference.PreferenceKeys
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

class DisplayPageDisplayModeUseCase(
    private val preferenceRepository: PreferenceStore,
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    fun isPageDisplayMode(): Boolean {
        performanceMonitor.startTrace("DisplayPageDisplayModeUseCase#isPageDisplayMode")
        // The result is the stored flag as is, with no mapping applied here.
        val prefBoolean = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_VIEWER_SELECT)
        performanceMonitor.stopTrace("DisplayPageDisplayModeUseCase#isPageDisplayMode")
        return prefBoolean
    }
}
