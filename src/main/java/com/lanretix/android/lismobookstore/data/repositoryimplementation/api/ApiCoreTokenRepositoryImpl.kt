/*
 * Obtains a core token by sending the given auOneToken through the API service. The call is
 * wrapped in a new Single, so any failure reaches the subscriber as a ServerApiException tagged
 * with the A130 code, with the cause attached when there is one. The inner request is subscribed
 * and observed on the io scheduler.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.repository.TokenRepository
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCoreTokenResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Single

object ApiCoreTokenRepositoryImpl : BaseApiRepository(), TokenRepository {

    override fun fetchToken(
        auOneToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCoreTokenResponse> {

        return Single.create { emitter ->
            val disposable = api
                ?.getCoreToken(
                    auOneToken,
                    firebaseParam
                )
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.subscribe(
                    { emitter.onSuccess(it) },
                    { emitter.onError(ServerApiException(coreApiResponse = CoreApiResponse(), apiCode = ResultCodeRepositoryImpl.CORE_APICODE_A130, throwable = it)) }
                )
            // Linking the inner disposable to the emitter means disposing the returned Single
            // cancels the request. When api is null there is no subscription, so the check below
            // fails the emitter instead.
            disposable?.let { emitter.setDisposable(it) }
            // No API service available, so the request could not be started
            if (disposable == null) {
                emitter.onError(ServerApiException(coreApiResponse = CoreApiResponse(), apiCode = ResultCodeRepositoryImpl.CORE_APICODE_A130))
            }
        }
    }
}
