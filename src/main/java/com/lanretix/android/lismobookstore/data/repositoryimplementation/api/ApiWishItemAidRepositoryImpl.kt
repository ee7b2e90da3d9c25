/*
 * Fetches the user's favorites through the user attribute API as a Single. Every failure,
 * including a null API, surfaces as a ServerApiException with code CORE_APICODE_A220.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.Single
import app.repository.WishItemRepository

object ApiWishItemAidRepositoryImpl : BaseApiRepository(), WishItemRepository {

    const val LIMIT_DATA_NUM = 25

    /**
     * The onErrorReturn lambda throws instead of returning a value, so the Single still ends in
     * error. That error includes the ServerApiException with the original throwable as its cause.
     */
    override fun fetchWishItem(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetUserAttributeResponse> = getApi()?.getUserAttribute(
        coreToken = sessionId,
        infoType = ApiServiceEntity.UserInfoType.FAVORITES,
        firebaseParam = firebaseParam
    )?.onErrorReturn { throw ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A220, it) }
        ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A220))

}
