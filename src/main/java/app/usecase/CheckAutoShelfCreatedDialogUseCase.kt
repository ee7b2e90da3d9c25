/*
 * Reads a boolean preference that says whether the next shelf-created event should be ignored, and
 * wraps the read in a performance trace named after the method.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

import app.repository.PerformanceMonitoringRepository
import app.repository.PreferenceRepository

import app.preference.PreferenceKeys

class CheckIfShowAutoShelfCreatedDialogUseCase(
    private val preferenceRepository: PreferenceRepository
) {
    /**
     * Set to the PerformanceMonitoringRepositoryImpl object instead of being passed in, so every
     * instance sends its traces to that one object.
     */
    private val performanceMonitoringRepository: PerformanceMonitoringRepository = PerformanceMonitoringRepositoryImpl

    fun isIgnoringNextShelfCreated(): Boolean {
        performanceMonitoringRepository.startTrace("CheckIfShowAutoShelfCreatedDialogUseCase#isIgnoreNextShelfCreated")
        val isIgnoringNextShelfCreated = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_IGNORE_NEXT_SHELF_CREATED)
        performanceMonitoringRepository.stopTrace("CheckIfShowAutoShelfCreatedDialogUseCase#isIgnoreNextShelfCreated")
        return isIgnoringNextShelfCreated
    }
}
