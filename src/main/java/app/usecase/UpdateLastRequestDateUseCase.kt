/*
 * Stores the times of the last sync requests as epoch milliseconds in separate preferences. The
 * purchased-history, shelf and unlimited-history keys are set from a Date the caller supplies, and
 * the periodic sync key is set from the current clock. Each setter is wrapped in its own
 * start/stop trace.
 */
package app.usecase

import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.preference.LastSyncPreferenceKeys
import java.util.Date

class UpdateLastRequestDateUseCase {

	private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl
	/**
	 * Fixed preference store object rather than a constructor parameter, so callers cannot
	 * substitute another store.
	 */
	private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl

	/**
	 * 購入済みの同期リクエスト日時を更新します
	 * @param date 同期リクエスト日
	 */
	fun updateAutoSyncDatePurchasedHistory(date: Date) {
		performanceMonitor.startTrace("UpdateLastRequestDateUseCase#updateAutoSyncDatePurchasedHistory")
		// Date.time is milliseconds since the epoch, e.g. Date(0) stores 0; the value is written
		// as is, with no comparison to the stored one.
		preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_PURCHASED_HISTORY, date.time)
		performanceMonitor.stopTrace("UpdateLastRequestDateUseCase#updateAutoSyncDatePurchasedHistory")
	}

	/**
	 * ライブラリの同期リクエスト日時を更新します
	 * @param date 同期リクエスト日
	 */
	fun updateAutoSyncDateShelf(date: Date) {
		performanceMonitor.startTrace("UpdateLastRequestDateUseCase#updateAutoSyncDateShelf")
		// Same pattern under the shelf key; calls for different kinds never overwrite each other.
		preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_SHELF, date.time)
		performanceMonitor.stopTrace("UpdateLastRequestDateUseCase#updateAutoSyncDateShelf")
	}

	/**
	 * 読み放題の同期リクエスト日時を更新します
	 * @param date 同期リクエスト日
	 */
	fun updateAutoSyncDateUnlimitedHistory(date: Date) {
		performanceMonitor.startTrace("UpdateLastRequestDateUseCase#updateAutoSyncDateUnlimitedHistory")
		// Uses the unlimited-history key; a later call simply replaces the earlier value.
		preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_UNLIMITED_HISTORY, date.time)
		performanceMonitor.stopTrace("UpdateLastRequestDateUseCase#updateAutoSyncDateUnlimitedHistory")
	}

	/**
	 * 定期アップデート同期リクエスト日時を更新します
	 */
	fun updateWeeklyAutoSyncDate() {
		performanceMonitor.startTrace("UpdateLastRequestDateUseCase#updateWeeklyAutoSyncDate")
		// Takes no argument: the current system time is written, so the stored value reflects when
		// this method ran.
		preferenceRepository.setPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_AUTO_SYNCHRONIZED_DATE, System.currentTimeMillis())
		performanceMonitor.stopTrace("UpdateLastRequestDateUseCase#updateWeeklyAutoSyncDate")
	}
}
