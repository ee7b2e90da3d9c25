/*
 * Deletes one saved search-criteria record and wraps the repository's removal Completable in a
 * performance trace named after this use case and method.
 */
package app.usecase

import app.model.SearchCriteriaRecord
import app.repository.PerformanceTracer
import app.repository.SearchHistoryRepository
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

class DeleteSearchHistoryUseCase(
    private val searchHistoryRepository: SearchHistoryRepository
) {
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun deleteSearchHistory(
        searchCriteriaRecord: SearchCriteriaRecord
    ) = performanceMonitoringRepository.monitorCompletable("DeleteSearchHistoryUseCase#deleteSearchHistory") {
        // The lambda returns the repository's remove Completable unchanged, for monitorCompletable
        // to wrap.
        return@monitorCompletable searchHistoryRepository.remove(searchCriteriaRecord)
    }
}
