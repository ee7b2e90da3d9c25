/*
 * Removes one or several saved search criteria by reading the current list, dropping entries that
 * isSameSearch matches, and writing the rest back. Each public method builds one Rx chain inside a
 * performance trace. The chain fetches through an internal FetchSavedSearchCriteriaUseCase,
 * filters, posts the filtered list to the criteria repository, then updates the saved-search
 * repository with that same list.
 */
package app.usecase

import app.model.SearchCriteria
import app.repository.PerformanceTracer
import app.repository.SavedSearchRepository
import app.repository.SearchCriteriaRepository
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

class DeleteSavedSearchCriteriaUseCase internal constructor(
    private val savedSearchCriteriaRepository: SearchCriteriaRepository,
    private val savedSearchCriteriaListRepository: SavedSearchRepository,
    private val performanceMonitoringRepository: PerformanceTracer,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) {
    /**
     * Built from the same four dependencies as this class, so reads go through the repositories
     * that the writes below also use.
     */
    private val saveSearchCriteriaCache = FetchSavedSearchCriteriaUseCase(
        savedSearchCriteriaRepository,
        savedSearchCriteriaListRepository,
        performanceMonitoringRepository,
        firebaseParam
    )

    /**
     * Removes every stored entry that isSameSearch matches against the argument. For example,
     * stored [A, B, C] with B matching leaves [A, C]. If nothing matches, the unchanged list is
     * still posted and saved.
     */
    fun deleteCriteria(searchCriteria: SearchCriteria): Completable {
        firebaseParam.setCallMethod("DeleteSavedSearchCriteriaUseCase", "deleteCriteria", 41)

        return performanceMonitoringRepository.monitorCompletable("DeleteSavedSearchCriteriaUseCase#deleteCriteria_1") {
            fetchCriteriaListFromStore()
                .flatMap { toSaveCriteriaList ->
                    val criteriaListToUpdate = if (toSaveCriteriaList.isNotEmpty()) {
                        // filter builds a new list, so the fetched list itself is not modified.
                        toSaveCriteriaList.filter { criteria ->
                            !criteria.isSameSearch(searchCriteria)
                        }
                    } else {
                        // An empty store skips filtering, and the empty list still goes on to be
                        // posted and saved.
                        toSaveCriteriaList
                    }
                    // andThen subscribes to the following Single only after the post completes, so
                    // a failed post stops the chain before updateSavedSearchCriteria runs.
                    Single.just(criteriaListToUpdate)
                }
                .flatMap { criteriaListToUpdate ->
                    postCriteriaList(criteriaListToUpdate).andThen(Single.just(criteriaListToUpdate))
                }
                .flatMapCompletable { criteriaListToUpdate ->
                    savedSearchCriteriaListRepository.updateSavedSearchCriteria(criteriaListToUpdate)
                }
        }
    }

    /**
     * Same chain as deleteCriteria, but it drops each stored entry that matches any element of the
     * argument. An empty argument removes nothing and rewrites the list unchanged.
     */
    fun deleteCriteriaList(searchCriteriaList: List<SearchCriteria>): Completable {
        firebaseParam.setCallMethod("DeleteSavedSearchCriteriaUseCase", "deleteCriteria", 70)

        return performanceMonitoringRepository.monitorCompletable("DeleteSavedSearchCriteriaUseCase#deleteCriteria_2") {
            fetchCriteriaListFromStoreForDelete()
                .flatMap { toSaveCriteriaList ->
                    val criteriaListToUpdate = if (toSaveCriteriaList.isNotEmpty()) {
                        // Cost grows with stored size times argument size, because none scans the
                        // argument for each stored entry.
                        toSaveCriteriaList.filter { criteria ->
                            searchCriteriaList.none { criteriaToDelete ->
                                criteria.isSameSearch(criteriaToDelete)
                            }
                        }
                    } else {
                        toSaveCriteriaList
                    }
                    Single.just(criteriaListToUpdate)
                }
                .flatMap { criteriaListToUpdate ->
                    postCriteriaListAgain(criteriaListToUpdate).andThen(Single.just(criteriaListToUpdate))
                }
                .flatMapCompletable { criteriaListToUpdate ->
                    savedSearchCriteriaListRepository.updateSavedSearchCriteria(criteriaListToUpdate)
                }
        }
    }

    internal fun fetchCriteriaListFromStore(): Single<List<SearchCriteria>> {
        return saveSearchCriteriaCache.fetchCriteriaList()
    }

    /**
     * toMutableList hands the repository a new list, separate from the one later passed to
     * updateSavedSearchCriteria.
     */
    internal fun postCriteriaList(searchCriteriaList: List<SearchCriteria>): Completable {
        return savedSearchCriteriaRepository.postSearchCriteriaList(searchCriteriaList.toMutableList(), firebaseParam)
    }

    internal fun fetchCriteriaListFromStoreForDelete(): Single<List<SearchCriteria>> {
        return saveSearchCriteriaCache.fetchCriteriaList()
    }

    internal fun postCriteriaListAgain(searchCriteriaList: List<SearchCriteria>): Completable {
        return savedSearchCriteriaRepository.postSearchCriteriaList(searchCriteriaList.toMutableList(), firebaseParam)
    }

    companion object {

    }
}
