/*
 * Registers a non-billing item for an aid and collection id through the API repository, wrapped in
 * a performance trace. The event-parameter repository is first stamped with caller information and
 * then sent along with the request. The API result value is discarded, so callers learn only
 * whether the call succeeded or failed.
 */
package app.usecase2

import app.repository.NonBillingRepository
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiNonBillingItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable

/**
 * 非課金商品の登録を行うUseCase
 *
 * @param firebaseEventParameterRepository FirebaseEventParameterRepository
 */
class PostNonBillingItemUseCase(
    private val firebaseEventParameterRepository: FirebaseEventParameterRepositoryImpl
) {

    companion object

    /**
     * Both repositories are fixed objects referenced directly rather than constructor parameters,
     * so only the event-parameter repository is supplied by the caller.
     */
    private val apiNonBillingItemRepository: NonBillingRepository = ApiNonBillingItemRepositoryImpl
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * 非課金商品処理実行.
     *
     * @param aid aid
     * @param collectionId コレクションID
     */
    fun postNonBillingItem(aid: String, collectionId: String): Completable {
        // firebaseEventParameterRepositoryにコール元情報をセットする
        firebaseEventParameterRepository.setCallMethod(
            className = "PostNonBillingItemUseCase",
            methodName = "postNonBillingItem",
            lines = 33
        )

        // The request is passed as a lambda rather than built here, leaving it to the monitor when
        // invokePostItem runs inside the named trace.
        return performanceMonitoringRepository.monitorCompletable(
            traceName = "非課金商品購入登録",
            method = {
                invokePostItem(aid = aid, collectionId = collectionId)
            }
        )
    }

    private fun invokePostItem(aid: String, collectionId: String): Completable {
        return apiNonBillingItemRepository.postNonBillingItem(
            aid = aid,
            collectionId = collectionId,
            firebaseParam = firebaseEventParameterRepository
        ).flatMapCompletable {
            // The emitted response is ignored. Errors from the API call still reach the
            // subscriber, because flatMapCompletable maps only successful results.
            Completable.complete()
        }
    }

}
