package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import jb.v_2
import model.SearchCriteria
import app.repository.PerformanceTracer
import app.repository.SavedSearchRepository
import app.repository.SearchCriteriaRepository

/**
 * The tracer is injected here, while the other use cases bind PerformanceMonitoringRepositoryImpl
 * directly.
 */
class FetchSavedSearchCriteriaUseCase(
    private val savedSearchCriteriaRepository: SearchCriteriaRepository,
    private val savedSearchCriteriaListRepository: SavedSearchRepository,
    private val performanceMonitoringRepository: PerformanceTracer,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    /**
     * Fetches the criteria, then passes that same list to updateSavedSearchCriteria, so the saved
     * copy follows the latest fetch.
     */
    private fun fetchCriteriaListFromRepository(): v_2<List<SearchCriteria>> {
        return savedSearchCriteriaRepository
            .fetchSearchCriteriaList(firebaseParam)
            .j { criteriaList ->
                savedSearchCriteriaListRepository
                    .updateSavedSearchCriteria(criteriaList)
                    .f(v_2.o(criteriaList))
            }
    }

    fun fetchCriteriaList(): v_2<List<SearchCriteria>> {
        // Set before the fetch because the same firebaseParam is handed to
        // fetchSearchCriteriaList.
        firebaseParam.setCallMethod("FetchSavedSearchCriteriaUseCase","fetchCriteriaList", 34)
        return performanceMonitoringRepository.monitorSingleWithDefaults("保存した検索条件取得") {
            fetchCriteriaListFromRepository()
        }
    }

    companion object
}
