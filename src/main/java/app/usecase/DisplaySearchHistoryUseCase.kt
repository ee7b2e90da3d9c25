/*
 * Exposes the saved search criteria as a Single that emits a list, and wraps the repository query
 * in a trace through monitorSingle. The lock status and preference stores are taken in but never
 * read in this class.
 */
package app.usecase

import app.model.SearchCriteriaRecord
import app.repository.LockStatusStore
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.SearchHistoryRepository
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single

class DisplaySearchHistoryUseCase(
    private val searchHistoryRepository: SearchHistoryRepository,
    private val lockStatusRepository: LockStatusStore,
    private val preferenceRepository: PreferenceStore,
) {
    private val performanceMonitoring: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    fun getAllSearchHistoryList(): Single<List<SearchCriteriaRecord>> {
        return performanceMonitoring.monitorSingle("DisplaySearchHistoryUseCase#getAllSearchHistoryList") {
            // toList turns whatever collection the query emits into a List, so callers get the
            // declared type.
            searchHistoryRepository.queryAllList().map { it.toList() }
        }
    }
}
