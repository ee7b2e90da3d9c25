/*
 * Reads and writes the safe search user attribute through the API, using the shared sessionId.
 * fetchSafeSearchSetting wraps the getUserAttribute call in Single.create and runs it on the io
 * scheduler. It parses the safe search info into the response before emitting it, and maps any
 * failure to A220. postSafeSearchSetting fails an unsuccessful set response with A230. When no API
 * is available, both fail at once.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.repository.SafeSearchApi
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

object ApiUserAttributeUpdateRepositoryImpl : BaseApiRepository(), SafeSearchApi {
    override fun fetchSafeSearchSetting(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetUserAttributeResponse> {

        // The inner subscription is handed to setDisposable, so disposing the returned Single also
        // cancels the request in flight.
        return Single.create { emitter ->
            getApi()?.getUserAttribute(sessionId, ApiServiceEntity.UserInfoType.SAFE_SEARCH, firebaseParam)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.io())
                ?.subscribe({
                    // parseInfo is called only for its effect on retrievedData; its return value
                    // is not used, and the same response object is emitted.
                    it.retrievedData?.parseInfo(ApiServiceEntity.GetUerAttributeInfoType.USER_SAFE_SEARCH)
                    emitter.onSuccess(it)
                }, {
                    // Every upstream error is replaced by an A220 exception built on an empty
                    // CoreApiResponse, with the original throwable passed along.
                    emitter.onError(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A220, it))
                })?.let { emitter.setDisposable(it) }
                ?:emitter.onError(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A220))
        }
    }

    override fun postSafeSearchSetting(
        userAttribute: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable {
        // Unlike the fetch, the set call checks isSuccess. An unsuccessful response becomes an
        // A230 error that carries that response.
        return getApi()?.setUserAttribute(
            coreToken = sessionId,
            infoType = ApiServiceEntity.UserInfoType.SAFE_SEARCH,
            userAttribute = userAttribute,
            firebaseParam = firebaseParam)?.flatMapCompletable { postAttributeResponse ->
            Completable.create { emitter ->
                if (postAttributeResponse.isSuccess) {
                    // A successful response completes with no value, so callers get only success
                    // or failure.
                    emitter.onComplete()
                } else {
                    emitter.onError(ServerApiException(postAttributeResponse, ResultCodeRepositoryImpl.CORE_APICODE_A230))
                }
            }
        } ?: Completable.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A230))
    }
}
