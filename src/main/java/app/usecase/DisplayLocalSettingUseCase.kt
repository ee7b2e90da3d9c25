/*
 * Reads the values a settings screen shows from local stores: the app version name, the FAQ URL,
 * the last sync time, the storage type, a set of preference flags and the shelf lock state. Most
 * methods start a trace named after themselves, read one store, and stop the trace in an also
 * block once the value is in hand, so the trace covers only that read. getFaqUrl calls
 * isMagazineUnlimitedMember, so one trace runs inside another. The class keeps no state of its own
 * beyond the injected stores and two shared objects.
 */
package app.usecase

import app.model.LockStatus
import app.preference.LastSyncPreferenceKeys
import app.preference.PreferenceKeys
import app.preference.PrefIntKey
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
    /**
     * This is a shared object, not a constructor argument, so every instance reports to the same
     * tracer and a test cannot swap it in.
     */
    private val performanceMonitoring: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl
    /**
     * This shared object only builds store URLs here; the class shows no other use of it.
     */
    private val resultCodeRepository: ErrorMessageProvider =
        ResultCodeRepositoryImpl

    fun getApplicationVersion(): String {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#getApplicationVersion")
        return packageRepository.getPackageVersionName().also {
            performanceMonitoring.stopTrace(
                "DisplayLocalSettingUseCase#getApplicationVersion"
            )
        }
    }

    fun getFaqUrl(): String {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#getFaqUrl")

        // The URL depends on the magazine membership flag, not on isEnvUnlimitedMember, and
        // reading it opens and closes its own trace inside this one.
        val isUnlimitedMember = isMagazineUnlimitedMember()
        // The FAQ type and the membership flag together pick which store URL comes back.
        return resultCodeRepository.getStoreUrl(
            ApiServiceEntity.URL_TYPE.FAQ,
            isUnlimitedMember
        ).also {
            performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#getFaqUrl")
        }
    }

    fun getLastSyncDateOfShelf(): Long {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#getLastSyncDateOfShelf")

        // Latest of the shelf, purchase history and unlimited history sync dates
        val lastSyncDates = listOfNotNull(
            preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_SHELF),
            preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_PURCHASED_HISTORY),
            preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_UNLIMITED_HISTORY),
        )
        // Missing dates are dropped before the max is taken. For example, shelf 1000, purchase
        // history null and unlimited history 1500 give 1500, and if all three are null the result
        // is 0L.
        return (lastSyncDates.maxOrNull() ?: 0L).also {
            performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#getLastSyncDateOfShelf")
        }
    }

    fun getStorageType(): Int {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#getStorageType")
        // The raw stored int is returned as is; this class gives no names to its values.
        return preferenceRepository.getPrefInt(
            PrefIntKey.PREF_NAME_STORAGE_TYPE
        ).also {
            performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#getStorageType")
        }
    }

    fun isAutoSync(): Boolean {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#isAutoSync")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE
        ).also {
            performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#isAutoSync")
        }
    }

    /**
     * This flag is separate from the magazine membership flag read below, and nothing in this
     * class combines the two.
     */
    fun isEnvUnlimitedMember(): Boolean {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#isEnvUnlimitedMember")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER
        ).also {
            performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#isEnvUnlimitedMember")
        }
    }

    /**
     * getFaqUrl also calls this, so the FAQ link follows this flag.
     */
    fun isMagazineUnlimitedMember(): Boolean {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#isMagazineUnlimitedMember")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER
        ).also {
            performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#isMagazineUnlimitedMember")
        }
    }

    /**
     * This is backed by the launch-download-from-store key, so the name and the stored key differ.
     */
    fun isMoveToShelf(): Boolean {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#isMoveToShelf")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_LAUNCH_DOWNLOAD_FROM_STORE
        ).also {
            performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#isMoveToShelf")
        }
    }

    /**
     * This reads the plain recommend notification key, which is a different key from the sale flag
     * read by isSaleNotify.
     */
    fun isNextVolumeNotify(): Boolean {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#isNextVolumeNotify")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND
        ).also {
            performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#isNextVolumeNotify")
        }
    }

    fun isOnlyWifiNetwork(): Boolean {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#isOnlyWifiNetwork")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_WIFI_ONLY_DOWNLOAD
        ).also {
            performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#isOnlyWifiNetwork")
        }
    }

    /**
     * Enabled and mutable are kept under two separate keys, and this class reads each one alone
     * without checking one against the other.
     */
    fun isSafeSearchEnable(): Boolean {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#isSafeSearchEnable")

        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED
        ).also {
            performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#isSafeSearchEnable")
        }
    }

    fun isSafeSearchMutable(): Boolean {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#isSafeSearchMutable")

        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_KEY_SAFE_SEARCH_MUTABLE
        ).also {
            performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#isSafeSearchMutable")
        }
    }

    fun isSaleNotify(): Boolean {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#isSaleNotify")
        return preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND_SALE
        ).also {
            performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#isSaleNotify")
        }
    }

    fun isShelfLock(): Boolean {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#isShelfLock")
        // Only LockStatus.Lock gives true; every other status counts as unlocked. Here the trace
        // is stopped directly rather than in an also block, but the order is the same.
        val isLock = lockStatusRepository.getLockStatus() == LockStatus.Lock
        performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#isShelfLock")
        return isLock
    }

    fun isStoreNotify(): Boolean {
        performanceMonitoring.startTrace("DisplayLocalSettingUseCase#isStoreNotify")
        // The setting is stored as an int and only exactly 1 means on, so 0, 2 or any other value
        // gives false.
        return (preferenceRepository.getPrefInt(
            PrefIntKey.PREF_NAME_NOTIFY_RECOMMEND_REPRO
        ) == 1).also {
            performanceMonitoring.stopTrace("DisplayLocalSettingUseCase#isStoreNotify")
        }
    }
}
