package app.usecase

import app.model.LockStatus
import app.preference.LastSyncPreferenceKeys
import app.preference.PreferenceKeys
import app.preference.PreferenceKeys2
import app.repository.ErrorMessageProvider
import app.repository.LockStatusStore
import app.repository.PackageVersionProvider
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

class DisplayLocalSettingUseCase(
    private val lockStatusRepository: LockStatusStore,
    private val preferenceRepository: PreferenceStore,
    private val packageRepository: PackageVersionProvider
) {
    private val performanceMonitoring: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl
    private val resultCodeRepository: ErrorMessageProvider =
        ResultCodeRepositoryImpl

    fun getApplicationVersion(): String {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#getApplicationVersion")
        return packageRepository.getPackageVersionName().also {
            performanceMonitoring.stopTraceWithDefaults(
                "DisplayLocalSettingUseCase#getApplicationVersion"
            )
        }
    }

    fun getFaqUrl(): String {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#getFaqUrl")

        val isUnlimitedMember = isMagazineUnlimitedMember()
        return resultCodeRepository.getStoreUrl(
            ApiServiceEntity.URL_TYPE.FAQ,
            isUnlimitedMember
        ).also {
            performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#getFaqUrl")
        }
    }

    fun getLastSyncDateOfShelf(): Long {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#getLastSyncDateOfShelf")

        // Latest of the shelf, purchase history and unlimited history sync dates
        val lastSyncDates = listOfNotNull(
            preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_SHELF),
            preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_PURCHASED_HISTORY),
            preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_UNLIMITED_HISTORY),
        )
        return (lastSyncDates.maxOrNull() ?: 0L).also {
            performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#getLastSyncDateOfShelf")
        }
    }

    fun getStorageType(): Int {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#getStorageType")
        return preferenceRepository.getPrefInt(
            PreferenceKeys2.PREF_NAME_STORAGE_TYPE
        ).also {
            performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#getStorageType")
        }
    }

    fun isAutoSync(): Boolean {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#isAutoSync")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE
        ).also {
            performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#isAutoSync")
        }
    }

    fun isEnvUnlimitedMember(): Boolean {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#isEnvUnlimitedMember")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER
        ).also {
            performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#isEnvUnlimitedMember")
        }
    }

    fun isMagazineUnlimitedMember(): Boolean {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#isMagazineUnlimitedMember")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER
        ).also {
            performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#isMagazineUnlimitedMember")
        }
    }

    fun isMoveToShelf(): Boolean {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#isMoveToShelf")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_LAUNCH_DOWNLOAD_FROM_STORE
        ).also {
            performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#isMoveToShelf")
        }
    }

    fun isNextVolumeNotify(): Boolean {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#isNextVolumeNotify")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND
        ).also {
            performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#isNextVolumeNotify")
        }
    }

    fun isOnlyWifiNetwork(): Boolean {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#isOnlyWifiNetwork")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD
        ).also {
            performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#isOnlyWifiNetwork")
        }
    }

    fun isSafeSearchEnable(): Boolean {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#isSafeSearchEnable")

        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED
        ).also {
            performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#isSafeSearchEnable")
        }
    }

    fun isSafeSearchMutable(): Boolean {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#isSafeSearchMutable")

        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_KEY_SAFE_SEARCH_MUTABLE
        ).also {
            performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#isSafeSearchMutable")
        }
    }

    fun isSaleNotify(): Boolean {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#isSaleNotify")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND_SALE
        ).also {
            performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#isSaleNotify")
        }
    }

    fun isShelfLock(): Boolean {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#isShelfLock")
        val isLock = lockStatusRepository.getLockStatus() == LockStatus.Lock
        performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#isShelfLock")
        return isLock
    }

    fun isStoreNotify(): Boolean {
        performanceMonitoring.startTraceWithDefaults("DisplayLocalSettingUseCase#isStoreNotify")
        return (preferenceRepository.getPrefInt(
            PreferenceKeys2.PREF_NAME_NOTIFY_RECOMMEND_REPRO
        ) == 1).also {
            performanceMonitoring.stopTraceWithDefaults("DisplayLocalSettingUseCase#isStoreNotify")
        }
    }
}
