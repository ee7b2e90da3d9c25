/*
 * Sends a follow or unfollow request for a list of collection IDs through ApiFollowRepositoryImpl
 * and returns the server response inside a performance trace. The boolean picks the process class.
 * A response whose isSuccess is false becomes a ServerApiException, and any error in the chain is
 * then rethrown as a new ServerApiException holding an empty CoreApiResponse, with the earlier
 * error as its cause. Every collaborator except the Firebase parameter object is a fixed object,
 * not injected.
 */
package app.usecase

import app.repository.CollectionRepository
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiFollowRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single

/**
 * フォロー登録、解除
 *
 * フォロー登録、解除を行う
 */
class UpdateFollowUseCase(
    firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    private val firebaseEventParameterRepository: FirebaseEventParameterRepositoryImpl = firebaseParam

    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    private val followRepository: CollectionRepository = ApiFollowRepositoryImpl

    /**
     * フォロー、解除をサーバーにリクエストを飛ばす
     * @param isUnfollow true=フォロー解除 / false=フォロー登録
     * @param collectionIdList コレクションIDリスト
     * @return サーバーからのレスポンス
     * */
    fun postFollowCollectionList(isUnfollow: Boolean, collectionIdList: List<String>): Single<SetCoreApiResponse> {
        // Recorded when the method is called, before anyone subscribes to the result.
        firebaseEventParameterRepository.setCallMethod("UpdateFollowUseCase", "postFollowCollectionList", 28)
        return performanceMonitoringRepository.monitorSingle(
            "UpdateFollowUseCase#postFollowCollectionList"
        ) {
            // isUnfollow true selects DELETE and false selects ADD. The same collectionIdList is
            // sent either way.
            val processClass =
                if (isUnfollow) {
                    ApiServiceEntity.ProcessClass.DELETE
                } else {
                    ApiServiceEntity.ProcessClass.ADD
                }
            // Errors from postFollowCollection and from the map step both reach onErrorReturn,
            // whose lambda throws instead of returning. Subscribers therefore only ever see a
            // ServerApiException wrapping an empty CoreApiResponse, and a failed server response
            // survives only inside the cause.
            followRepository
                .postFollowCollection(processClass, collectionIdList, firebaseEventParameterRepository)
                .map { response ->
                    if (!response.isSuccess) {
                        // A response that arrived but reports failure is rejected here, and the
                        // response is kept in the exception.
                        throw ServerApiException(response, 135168)
                    }
                    response
                }
                .onErrorReturn { e ->
                    throw ServerApiException(
                        CoreApiResponse(),
                        135168,
                        e
                    )
                }
        }
    }

    companion object {
    }
}
