/*
 * Stores one boolean preference that, when true, marks the automatic shelf-created dialog as not
 * to be shown, and times the write with the shared tracer.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.preference.PreferenceKeys
import app.repository.PerformanceTracer
import app.repository.PreferenceStore

/**
 * 本棚の自動作成ダイアログの表示を無効にするユースケース
 */
class DisableShowAutoShelfCreatedDialogUseCase(private val preferenceRepository: PreferenceStore) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun setShowAutoShelfCreatedDialogDisabled(disable: Boolean) {
        performanceMonitoringRepository.startTrace("DisableShowAutoShelfCreatedDialogUseCase#setDisableShowAutoShelfCreated")
        // Passing false writes false rather than removing the key, so each call overwrites the
        // stored value.
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_NAME_IGNORE_NEXT_SHELF_CREATED, disable)
        performanceMonitoringRepository.stopTrace("DisableShowAutoShelfCreatedDialogUseCase#setDisableShowAutoShelfCreated")
    }

}
