/*
 * Sends one setHiddenBook core call each time it is invoked and returns it as a Single. Each call
 * builds a Retrofit service from the stored interface version, timeout and interceptor, then hands
 * the call to the repository's result-code replacement together with the stored error response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class SetHiddenBookRetryLambda(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: SetCoreApiResponse
): Function0<Single<SetCoreApiResponse>> {
    override operator fun invoke(): Single<SetCoreApiResponse> {
        // repository.header is read again on every invoke, but requestBody is the same object each
        // time, so every call resends identical parameters.
        val setHiddenBook = repository
            .buildRetrofitForCore(
                interfaceVersion,
                timeout,
                listOf(coreApiInterceptor)
            ).setHiddenBook(
                scriptName,
                repository.header,
                requestBody
            )
        return repository.addReplaceResultCode(
            setHiddenBook,
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
