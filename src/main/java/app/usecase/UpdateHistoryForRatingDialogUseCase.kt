/*
 * Maintains, in a JSON preference, a list of read-book records used to decide whether to show the
 * rating dialog. Each call for a book with a non-empty ID and no license error drops the records
 * whose shouldShowRating check passes at the current time. It then refreshes or adds that book's
 * record and saves the list back.
 */
package app.usecase

import app.model.BookItem
import app.model.RatingHistory
import app.model.ViewerResult
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.preference.PrefKeys

class UpdateHistoryForRatingDialogUseCase(private val preferenceRepository: PreferenceStore) {

	private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

	/**
	 * レーティングダイアログを表示判定用の履歴を更新します。
	 */
	fun updateHistoryForRatingDialog(item: BookItem, result: ViewerResult) {
		performanceMonitor.startTrace("UpdateHistoryForRatingDialogUseCase#updateHistoryForRatingDialog")
		if (item.aid.value.isNotEmpty() && !result.hasLicenseError) {
			// A missing preference starts from an empty list.
			val ratingHistories = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_READ_HISTORY_FOR_RATING_POPUP)
				?.let { RatingHistory.fromJson(it) }
				?: mutableListOf()

			val currentTime = System.currentTimeMillis()
			// Example: stored records are A and B, and only B passes shouldShowRating; reading C
			// saves A and C.
			val targetHistories = ratingHistories.filter { !it.shouldShowRating(currentTime) }.toMutableList()
			// apply returns the found record, so the run branch only adds a record when no entry
			// has this aid.
			targetHistories.find { it.aid == item.aid }?.apply {
				this.playEndDatetime = currentTime
			} ?: run {
				targetHistories.add(RatingHistory(item.aid, currentTime))
			}
			LogUtils.logMessage("レビューダイアログ表示判定に使用する読んだ本の冊数:" + targetHistories.size)
			val json = RatingHistory.toJson(targetHistories)
			preferenceRepository.setPrefString(PrefKeys.PREF_NAME_READ_HISTORY_FOR_RATING_POPUP, json)
		}
		performanceMonitor.stopTrace("UpdateHistoryForRatingDialogUseCase#updateHistoryForRatingDialog")
	}
}
