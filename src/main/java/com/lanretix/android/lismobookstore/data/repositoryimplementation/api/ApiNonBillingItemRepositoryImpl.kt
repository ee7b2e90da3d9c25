/*
 * Registers a non-billing item for the current session through the API and emits the server
 * response only when it reports success. A null api, a failed call or an unsuccessful response all
 * end in a ServerApiException with code 176128.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.apiservice.response.SetNonBillingItem
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.Single
import app.repository.NonBillingRepository

// 非課金物品を登録する
object ApiNonBillingItemRepositoryImpl : BaseApiRepository(), NonBillingRepository {

    override fun postNonBillingItem(
        aid: String, collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetNonBillingItem> =
        api?.setNonBillingItem(sessionId, aid, collectionId, firebaseParam)?.onErrorReturn {
            // Throwing inside onErrorReturn makes the Single fail with this exception, passing the
            // original error along as its third argument.
            throw ServerApiException(CoreApiResponse(), 176128, it)
        }?.flatMap {
            if (it.isSuccess) {
                Single.just(it)
            } else {
                // A response that arrives but is not a success is still turned into an error here.
                Single.error(ServerApiException(it, 176128))
            }
        } ?: Single.error(ServerApiException(
            CoreApiResponse(),
            176128
        ))
}
