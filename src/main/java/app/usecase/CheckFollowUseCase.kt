/*
 * Fetches the follow state for a collection id from the follow repository as a pair of booleans,
 * inside a performance trace.
 */
package app.usecase

import app.repository.CollectionRepository
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiFollowRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single

class CheckFollowUseCase(
    private val firebaseEventParameter: FirebaseEventParameterRepositoryImpl,
) {
    /**
     * This collaborator and the tracer below are bound to shared objects rather than constructor
     * parameters, so they cannot be replaced when building this use case.
     */
    private val apiFollowRepository: CollectionRepository = ApiFollowRepositoryImpl
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun fetchFollowCollectionId(collectionId: String): Single<Pair<Boolean, Boolean>> {
        // This runs when the method is called, before anything subscribes, so the caller is
        // recorded even if the returned Single is never subscribed.
        firebaseEventParameter.setCallMethod("CheckFollowUseCase", "fetchFollowCollectionId", 35)

        return performanceMonitoring.monitorSingle(
            "CheckFollowUseCase#fetchFollowCollectionId",
            method = {
                return@monitorSingle apiFollowRepository.fetchFollowCollection(collectionId, firebaseEventParameter)
            }
        )
    }
}
