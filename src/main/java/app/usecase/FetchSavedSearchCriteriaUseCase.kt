/*
 * Loads the saved search criteria from one repository and stores them in another before giving
 * them to the caller. fetchCriteriaList records the call on the event parameter object and traces
 * the work, and the private helper chains the fetch and the store.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single
import app.model.SearchCriteria
import app.repository.PerformanceTracer
import app.repository.SavedSearchRepository
import app.repository.SearchCriteriaRepository

class FetchSavedSearchCriteriaUseCase(
    private val savedSearchCriteriaRepository: SearchCriteriaRepository,
    private val savedSearchCriteriaListRepository: SavedSearchRepository,
    private val performanceMonitoringRepository: PerformanceTracer,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    /**
     * The list is emitted only after updateSavedSearchCriteria completes. If either the fetch or
     * the update fails, the Single fails and the caller gets no list. An empty list goes to the
     * update like any other.
     */
    private fun fetchCriteriaListFromRepository(): Single<List<SearchCriteria>> {
        return savedSearchCriteriaRepository
            .fetchSearchCriteriaList(firebaseParam)
            .flatMap { criteriaList ->
                savedSearchCriteriaListRepository
                    .updateSavedSearchCriteria(criteriaList)
                    .andThen(Single.just(criteriaList))
            }
    }

    fun fetchCriteriaList(): Single<List<SearchCriteria>> {
        firebaseParam.setCallMethod("FetchSavedSearchCriteriaUseCase","fetchCriteriaList", 34)
        return performanceMonitoringRepository.monitorSingle("保存した検索条件取得") {
            fetchCriteriaListFromRepository()
        }
    }

    companion object
}
