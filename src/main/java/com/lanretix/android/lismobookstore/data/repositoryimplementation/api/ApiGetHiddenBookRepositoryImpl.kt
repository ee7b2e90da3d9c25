/*
 * Fetches the hidden-book list through the API, passing the shared session id, limit and offset,
 * and returns the response unchanged. Call errors, or a missing API from getApi(), become a
 * ServerApiException coded A420.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.repository.GetHiddenBookRepository
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetHiddenBookResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.Single

object ApiGetHiddenBookRepositoryImpl : BaseApiRepository(), GetHiddenBookRepository {
    override fun getHiddenBook(
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetHiddenBookResponse> {
        // isSuccess is not checked here, so a body that reports failure is emitted as a normal
        // value, not an error.
        return getApi()?.getHiddenBook(
            coreToken = sessionId,
            limitDataNum = limitDataNum,
            offset = offset,
            firebaseParam = firebaseParam
        )?.onErrorReturn {
            // The handler throws, so a failed call still ends in error, coded A420 and carrying
            // the original cause.
            throw ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A420, it)
        } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A420))
    }
}
