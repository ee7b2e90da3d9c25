package app.usecase

import app.repository.PerformanceTracer
import app.repository.SearchHistoryRepository
import app.util.DateUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * Saves a search keyword and keeps the history at MAX_HISTORY_COUNT entries.
 */
class AddSearchHistoryUseCase(
    private val searchHistoryRepository: SearchHistoryRepository
) {
    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    /**
     * 検索履歴保存処理
     *
     * @param trimmedText 検索文字列
     *
     * @return 検索履歴の保存結果
     */
    fun addSearchHistory(trimmedText: String): Completable {
        return performanceMonitoringRepository.monitorCompletable("AddSearchHistoryUseCase#addSearchHistory") {
            // A keyword already present only gets its timestamp refreshed, so the history never
            // holds duplicate keywords.
            // A failed save is ignored, so the trim below still runs.
            searchHistoryRepository.querySameKeywordCount(trimmedText).flatMapCompletable {
                if (it == 0) {
                    searchHistoryRepository.insert(
                        trimmedText, DateUtils.currentCalendar()
                    )
                } else {
                    searchHistoryRepository.updateSameKeyword(
                        DateUtils.currentCalendar(), trimmedText
                    )
                }.onErrorComplete()
            }.andThen(
                // Runs after every save and trims the history beyond 30 entries.
                searchHistoryRepository.removeOverCount(MAX_HISTORY_COUNT)
            )
        }
    }

    companion object {
        /**
         * 履歴保存できる最大数
         */
        private const val MAX_HISTORY_COUNT = 30
    }
}
