/*
 * Writes user settings to local storage, one value per call, and wraps each write in a start and
 * stop trace. All but one setter store a Boolean or Int in PreferenceStore under a fixed key.
 * setShelfLocked writes a LockStatus through LockStatusStore instead. Several trace names differ
 * from their method names, for example setAutoSyncEnabled traces as "setAutoSync" and
 * setWifiOnlyDownload as "setOnlyWifiNetwork", so search traces by the string, not the method
 * name.
 */
package app.usecase

import app.model.LockStatus
import app.preference.PrefIntKey as IntPreferenceKeys
import app.preference.PreferenceKeys
import app.repository.LockStatusStore
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

class UpdateLocalSettingUseCase constructor(
    private val lockStatusRepository: LockStatusStore,
    private val preferenceRepository: PreferenceStore
) {

    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun setAutoSyncEnabled(autoSync: Boolean) {
        performanceMonitor.startTrace("UpdateLocalSettingUseCase#setAutoSync")
        preferenceRepository.setPrefBoolean(
            PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE,
            autoSync
        )
        performanceMonitor.stopTrace("UpdateLocalSettingUseCase#setAutoSync")
    }

    /**
     * The value goes under PREF_NAME_LAUNCH_DOWNLOAD_FROM_STORE, so code that reads this setting
     * must use that key.
     */
    fun setMoveToShelf(moveToShelf: Boolean) {
        performanceMonitor.startTrace("UpdateLocalSettingUseCase#setMoveToShelf")
        preferenceRepository.setPrefBoolean(
            PreferenceKeys.PREF_NAME_LAUNCH_DOWNLOAD_FROM_STORE,
            moveToShelf
        )
        performanceMonitor.stopTrace("UpdateLocalSettingUseCase#setMoveToShelf")
    }

    /**
     * Stores the flag as given; nothing here checks or clears it later.
     */
    fun setAuIdContractStatusCheckNeeded(isNeeded: Boolean) {
        performanceMonitor.startTrace("UpdateLocalSettingUseCase#setNeedCheckAuIdContractStatus")
        preferenceRepository.setPrefBoolean(
            PreferenceKeys.PREF_KEY_NEED_CHECK_AU_ID_CONTRACT_STATUS,
            isNeeded
        )
        performanceMonitor.stopTrace("UpdateLocalSettingUseCase#setNeedCheckAuIdContractStatus")
    }

    fun setNewAgreementStatusNeeded(isNeeded: Boolean) {
        performanceMonitor.startTrace("UpdateLocalSettingUseCase#setNeedNewAgreementStatus")
        preferenceRepository.setPrefBoolean(
            PreferenceKeys.PREF_KEY_NEED_NEW_AGREEMENT_STATUS,
            isNeeded
        )
        performanceMonitor.stopTrace("UpdateLocalSettingUseCase#setNeedNewAgreementStatus")
    }

    fun setWifiOnlyDownload(wifiOnly: Boolean) {
        performanceMonitor.startTrace("UpdateLocalSettingUseCase#setOnlyWifiNetwork")
        preferenceRepository.setPrefBoolean(
            PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD,
            wifiOnly
        )
        performanceMonitor.stopTrace("UpdateLocalSettingUseCase#setOnlyWifiNetwork")
    }

    /**
     * The Boolean is stored under PREF_NAME_VIEWER_SELECT, so readers of that key receive a
     * Boolean, not a mode number.
     */
    fun setPageDisplayMode(pageDisplayMode: Boolean) {
        performanceMonitor.startTrace("UpdateLocalSettingUseCase#setPageDisplayMode")
        preferenceRepository.setPrefBoolean(
            PreferenceKeys.PREF_NAME_VIEWER_SELECT,
            pageDisplayMode
        )
        performanceMonitor.stopTrace("UpdateLocalSettingUseCase#setPageDisplayMode")
    }

    fun setShelfLocked(shelfLock: Boolean) {
        performanceMonitor.startTrace("UpdateLocalSettingUseCase#setShelfLock")
        lockStatusRepository.setLockStatus(if (shelfLock) LockStatus.Unlock else LockStatus.Lock)
        performanceMonitor.stopTrace("UpdateLocalSettingUseCase#setShelfLock")
    }

    /**
     * locate is stored unchanged, with no range check at this point.
     */
    fun setStorageType(locate: Int) {
        performanceMonitor.startTrace("UpdateLocalSettingUseCase#setStorageType")
        preferenceRepository.setPrefInt(IntPreferenceKeys.PREF_NAME_STORAGE_TYPE, locate)
        performanceMonitor.stopTrace("UpdateLocalSettingUseCase#setStorageType")
    }

}
