/*
 * Returns every saved search criterion from the repository as a Single, wrapped in a performance
 * trace named after this use case; no filtering or sorting is applied here.
 */
package app.usecase

import app.model.SearchCriteria
import app.repository.PerformanceTracer
import app.repository.SavedSearchRepository
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single

class GetSavedSearchCriteriaUseCase(
	private val savedSearchCriteriaListRepository: SavedSearchRepository
) {

	private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

	/**
	 * ユーザーが保存したすべての検索条件を返します。
	 */
	fun getAllCriteriaList(): Single<List<SearchCriteria>>{
		// Whatever list or error the repository emits is passed through as is.
		return performanceMonitor.monitorSingle("GetSavedSearchCriteriaUseCase#getAllCriteriaList") {
			savedSearchCriteriaListRepository.getSavedSearchCriteriaList()
		}
	}
}
