/*
 * Reads the stored last-sync times for purchase history and unlimited-reading history and returns
 * each as a Date, wrapping each read in a performance trace. Neither method writes anything.
 */
package app.usecase

import app.preference.LastSyncPreferenceKeys
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import java.util.Date

class GetLastSyncDateUseCase {

    /**
     * Both dependencies are fixed objects rather than constructor parameters, so callers cannot
     * pass in substitutes.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    private val preferences: PreferenceStore = PreferenceRepositoryImpl

    /** 購入履歴の最終同期日時データの取得 */
    fun getAutoSyncDatePurchasedHistory(): Date {
        performanceMonitor.startTrace("GetLastSyncDateUseCase#getAutoSyncDatePurchasedHistory")
        val time = preferences.getPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_PURCHASED_HISTORY)
        // Date(long) reads the value as milliseconds since the epoch, so a stored 0 yields the
        // epoch instant itself.
        val date = Date(time)
        performanceMonitor.stopTrace("GetLastSyncDateUseCase#getAutoSyncDatePurchasedHistory")
        return date
    }

    /** 読み放題履歴の最終同期日時データの取得 */
    fun getAutoSyncDateUnlimitedHistory(): Date {
        performanceMonitor.startTrace("GetLastSyncDateUseCase#getAutoSyncDateUnlimitedHistory")
        val time = preferences.getPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_UNLIMITED_HISTORY)
        val date = Date(time)
        performanceMonitor.stopTrace("GetLastSyncDateUseCase#getAutoSyncDateUnlimitedHistory")
        return date
    }

}
